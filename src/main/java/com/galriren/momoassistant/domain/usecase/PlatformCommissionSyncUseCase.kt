/*
 * Sends the latest commission snapshot to the platform for its SIM. Any of these ends the call
 * with a debug log: a null snapshot, a missing or blank device token, UNKNOWN SIM attribution, or
 * a simId that maps to no SimSlot. Otherwise the commission goes through syncCommission, and any
 * exception is logged as a warning and swallowed. Unlike the balance sync, onboarding completion
 * is not checked here.
 */
package com.galriren.momoassistant.domain.usecase

import android.util.Log
import com.galriren.momoassistant.core.finance.balance.SimAttributionConfidence
import com.galriren.momoassistant.core.finance.commission.CommissionSnapshot
import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.runtime.platform.PlatformApiClient
import java.time.Instant
import java.util.Locale

class PlatformCommissionSyncUseCase(
    private val platformApiClient: PlatformApiClient,
    private val platformSessionStore: PlatformSessionStore,
) {

    private companion object {
        const val TAG = "TgaPlatformCommissionSync"
    }

    /**
     * The snapshot is checked first, so the session store is not read when nothing has been
     * recorded.
     */
    suspend fun sync(snapshot: CommissionSnapshot?) {
        if (snapshot == null) {
            Log.d(TAG, "sync skipped -- no snapshot recorded yet")
            return
        }
        val deviceToken = platformSessionStore.getDeviceToken()
        if (deviceToken.isNullOrBlank()) {
            Log.d(TAG, "sync skipped -- no device token yet")
            return
        }
        if (snapshot.simAttributionConfidence == SimAttributionConfidence.UNKNOWN) {
            Log.d(TAG, "sync skipped simId=${snapshot.simId} -- simAttributionConfidence=UNKNOWN")
            return
        }
        val logicalSlot = logicalSlotOf(snapshot.simId)
        if (logicalSlot == null) {
            Log.d(TAG, "sync skipped simId=${snapshot.simId} -- could not resolve logicalSlot")
            return
        }
        try {
            val updated =
                platformApiClient.syncCommission(
                    deviceToken = deviceToken,
                    logicalSlot = logicalSlot,
                    verifiedCommission = String.format(Locale.US, "%.2f", snapshot.verifiedCommission),
                    confidence = snapshot.confidence.name,
                    verifiedAt = Instant.ofEpochMilli(snapshot.verifiedAtMillis).toString(),
                )
            Log.d(TAG, "syncCommission() OK slot=$logicalSlot updated=$updated")
        } catch (e: Exception) {
            Log.w(TAG, "syncCommission() failed for slot=$logicalSlot, will retry next cycle: ${e.message}")
        }
    }

    /**
     * Same prefix rule as the balance sync: the zero-based SimSlot.entries index of the first
     * entry whose name starts simId, or null.
     */
    private fun logicalSlotOf(simId: String?): Int? {
        if (simId == null) return null
        return SimSlot.entries
            .indexOfFirst { simId.startsWith(it.name) }
            .takeIf { it >= 0 }
    }
}
