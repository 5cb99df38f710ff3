/*
 * Records a manually checked commission amount as a verified snapshot and passes it to the store,
 * which holds the latest snapshot and publishes it as a flow. Each new snapshot takes the next
 * version number above the stored one.
 */
package com.galriren.momoassistant.core.finance.commission

import com.galriren.momoassistant.core.finance.balance.BalanceConfidence
import com.galriren.momoassistant.core.finance.balance.SimAttributionConfidence
import kotlinx.coroutines.flow.StateFlow

class CommissionEngine(
    private val prefs: CommissionStore
) {

    val snapshotFlow: StateFlow<CommissionSnapshot?> by lazy { prefs.snapshotFlow }

    fun current(): CommissionSnapshot? = prefs.get()

    fun recordManualCheck(
        commission: Double,
        simId: String?,
        subscriptionId: Int?,
        atMillis: Long
    ): CommissionSnapshot {
        // The version is one above the stored snapshot's, or 1 when nothing is stored; for
        // example, a stored version of 4 gives 5.
        val version = (prefs.get()?.version ?: 0L) + 1L

        val fresh = CommissionSnapshot(
            simId = simId,
            subscriptionId = subscriptionId,
            verifiedCommission = commission,
            confidence = BalanceConfidence.VERIFIED,
            simAttributionConfidence = if (simId != null) {
                // SIM attribution counts as verified only when a SIM id is given.
                SimAttributionConfidence.VERIFIED
            } else {
                SimAttributionConfidence.UNKNOWN
            },
            verifiedAtMillis = atMillis,
            version = version
        )

        prefs.saveIfNewer(fresh)

        // The built snapshot is returned whatever saveIfNewer does with it.
        return fresh
    }
}
