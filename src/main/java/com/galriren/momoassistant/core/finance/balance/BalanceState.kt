/*
 * Immutable record of one balance evaluation for a SIM: the verified, held and available amounts,
 * how confident the balance and its SIM attribution are, when and from where it was last verified,
 * and a revision number.
 */
package com.galriren.momoassistant.core.finance.balance

data class BalanceState(
    val simId: String?,
    val verifiedBalance: Double?,
    val heldAmount: Double,
    val availableBalance: Double?,
    val confidence: BalanceConfidence,
    val simAttributionConfidence: SimAttributionConfidence,
    val lastVerifiedAtMillis: Long?,
    val lastVerifiedSource: BalanceSource?,
    val evaluatedAtMillis: Long,
    val isPresented: Boolean,
    val isStale: Boolean,
    val revision: Long,
) {
    companion object {
        /**
         * Builds a placeholder with no SIM, no balance and no hold, both confidences UNKNOWN, not
         * presented and marked stale; only the evaluation time and revision come from the
         * arguments.
         */
        fun unknown(nowMillis: Long, revision: Long = 0L): BalanceState =
            BalanceState(
                simId = null,
                verifiedBalance = null,
                heldAmount = 0.0,
                availableBalance = null,
                confidence = BalanceConfidence.UNKNOWN,
                simAttributionConfidence = SimAttributionConfidence.UNKNOWN,
                lastVerifiedAtMillis = null,
                lastVerifiedSource = null,
                evaluatedAtMillis = nowMillis,
                isPresented = false,
                isStale = true,
                revision = revision,
            )
    }
}
