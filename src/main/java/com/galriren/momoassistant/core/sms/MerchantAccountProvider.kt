package com.galriren.momoassistant.core.sms

/**
 * Indique si une contrepartie Moov correspond à un compte commerce connu et,
 * le cas échéant, s'il s'agit d'un transfert interne ou d'un règlement.
 * Retourne null si la contrepartie n'est pas reconnue.
 */
interface MerchantAccountProvider {
    /**
     * Null can also mean a recognised account whose kind cannot be decided.
     */
    suspend fun classify(counterpartyName: String): MerchantAccountKind?
}
