package com.galriren.momoassistant.core.finance.balance

import android.util.Log
import com.galriren.momoassistant.core.finance.SimIdentity
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.domain.model.sim.SimCardInfo
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult

/**
 * Impl. de [SimResolver] basée sur [SimInfoProvider].
 *
 * Résolution :
 * - Si [subscriptionId] fourni → cherche la [SimCardInfo] dont [SimCardInfo.subscriptionId] correspond.
 * - Sinon, si exactement 1 SIM active → l'utilise.
 * - Si ambigu (multi-SIM) → null.
 */
class SimResolverImpl(private val simInfoProvider: SimInfoProvider) : SimResolver {

    /**
     * A blank givenSimId falls through to the lookup; a non-blank one is returned unchecked
     * against the active SIMs.
     */
    override fun resolveSimId(givenSimId: String?, subscriptionId: Int?): String? {
        // 1. simId explicite présent → confiance directe.
        if (!givenSimId.isNullOrBlank()) return givenSimId

        // 2. Lookup SIM réelle.
        return when (val sims = simInfoProvider.getAvailableSims()) {
            is SimSelectionResult.Available -> {
                // 2.a Si un subscriptionId est connu, cherche la SIM correspondante.
                if (subscriptionId != null) {
                    // An unmatched subscriptionId is not an error; resolution falls back to the
                    // single-SIM rule.
                    sims.simCards.find { it.subscriptionId == subscriptionId }
                        ?.let { return SimIdentity.of(it.slot.ordinal, it.subscriptionId) }
                }
                // 2.b Fallback mono-SIM : utilise la seule SIM active.
                if (sims.simCards.size == 1) {
                    // Used even when a given subscriptionId matched no SIM.
                    val sim = sims.simCards.first()
                    SimIdentity.of(sim.slot.ordinal, sim.subscriptionId)
                } else {
                    // Multi-SIM ambigu : impossible d'attribuer.
                    Log.w(TAG, "SEC_SIM_UNRESOLVED: Ambigüité multi-SIM (" +
                        "${sims.simCards.size} SIMs actives). Impossible d'attribuer le solde sans simId.")
                    // Also reached when Available holds zero SIMs, logging a count of 0.
                    null
                }
            }
            else -> {
                // Any result other than Available resolves to null.
                Log.w(TAG, "SEC_SIM_UNRESOLVED: Aucune SIM physique détectée sur le terminal.")
                null
            }
        }
    }

    private companion object {
        const val TAG = "SimResolver"
    }
}
