package com.galriren.momoassistant.core.finance.balance

/**
 * Port : résout l'identité SIM canonique.
 */
interface SimResolver {
    /**
     * Retourne le [simId] normalisé.
     *
     * Algorithme :
     * - Si [givenSimId] est fourni et non vide → retourné tel quel.
     * - Si [subscriptionId] est fourni → cherche la [SimCardInfo] correspondante par subscriptionId.
     * - Sinon si exactement 1 SIM active → l'utilise.
     * - Sinon multi-SIM ambigu ou aucune SIM → null + log SEC_SIM_UNRESOLVED.
     *
     * @param givenSimId     simId explicite ; null si absent.
     * @param subscriptionId ID d'abonnement SIM ; null si absent.
     */
    fun resolveSimId(givenSimId: String?, subscriptionId: Int? = null): String?
}
