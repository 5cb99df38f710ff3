/*
 * Syncs verified wallet balances either from a map of wallet states or from a single snapshot.
 * Both entry points go through withDeviceToken, which stops quietly until onboarding is complete
 * and a non-blank device token is stored. Each item then passes to syncItem. syncItem drops items
 * with UNKNOWN SIM attribution, a missing balance or timestamp, or a simId matching no SimSlot. It
 * then formats the values for syncBalance.
 */
package com.galriren.momoassistant.domain.usecase

import android.util.Log
import com.galriren.momoassistant.core.finance.balance.BalanceConfidence
import com.galriren.momoassistant.core.finance.balance.BalanceSnapshot
import com.galriren.momoassistant.core.finance.balance.BalanceState
import com.galriren.momoassistant.core.finance.balance.SimAttributionConfidence
import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.runtime.platform.PlatformApiClient
import java.time.Instant
import java.util.Locale

/**
 * Pushes verified wallet balances to the platform via
 * `PlatformApiClient.syncBalance`, using the device token persisted in
 * [PlatformSessionStore].
 *
 * Per-item failure is logged and swallowed so it never aborts the other
 * items of the same cycle.
 */
class PlatformBalanceSyncUseCase(
    private val platformApiClient: PlatformApiClient,
    private val platformSessionStore: PlatformSessionStore,
) {

    private companion object {
        const val TAG = "TgaPlatformBalanceSync"
    }

    /**
     * Only the map's values are used; each state carries its own simId, so keys are ignored. An
     * empty map still reads the session store but sends nothing.
     */
    suspend fun sync(walletStates: Map<String, BalanceState>) {
        withDeviceToken { deviceToken ->
            walletStates.values.forEach { state ->
                syncItem(
                    deviceToken = deviceToken,
                    simId = state.simId,
                    verifiedBalance = state.verifiedBalance,
                    confidence = state.confidence,
                    simAttributionConfidence = state.simAttributionConfidence,
                    verifiedAtMillis = state.lastVerifiedAtMillis,
                )
            }
        }
    }

    /**
     * Balance-only sync: posts the verified balance of a single snapshot
     * for its resolved simId.
     */
    suspend fun syncSnapshot(snapshot: BalanceSnapshot) {
        Log.d(TAG, "syncSnapshot() called simId=${snapshot.simId} balance=${snapshot.verifiedBalance}")
        withDeviceToken { deviceToken ->
            syncItem(
                deviceToken = deviceToken,
                simId = snapshot.simId,
                verifiedBalance = snapshot.verifiedBalance,
                confidence = snapshot.confidence,
                simAttributionConfidence = snapshot.simAttributionConfidence,
                verifiedAtMillis = snapshot.verifiedAtMillis,
            )
        }
    }

    /**
     * The onboarding check comes first, so no token is read before onboarding finishes. The block
     * runs at most once, and only with a non-null, non-blank token.
     */
    private inline fun withDeviceToken(block: (String) -> Unit) {
        if (!platformSessionStore.isPlatformOnboardingComplete()) {
            Log.d(TAG, "sync skipped -- onboarding not complete yet")
            return
        }
        val deviceToken = platformSessionStore.getDeviceToken()
        if (deviceToken.isNullOrBlank()) {
            Log.d(TAG, "sync skipped -- no device token yet")
            return
        }
        block(deviceToken)
    }

    private fun syncItem(
        deviceToken: String,
        simId: String?,
        verifiedBalance: Double?,
        confidence: BalanceConfidence,
        simAttributionConfidence: SimAttributionConfidence,
        verifiedAtMillis: Long?,
    ) {
        // Balances with unknown SIM attribution are never pushed.
        if (simAttributionConfidence == SimAttributionConfidence.UNKNOWN) {
            Log.d(TAG, "syncItem skipped simId=$simId -- simAttributionConfidence=UNKNOWN")
            return
        }
        // The null checks come after the attribution check, so an UNKNOWN item with no balance is
        // logged only as UNKNOWN.
        if (verifiedBalance == null) {
            Log.d(TAG, "syncItem skipped simId=$simId -- verifiedBalance=null")
            return
        }
        if (verifiedAtMillis == null) {
            Log.d(TAG, "syncItem skipped simId=$simId -- verifiedAtMillis=null")
            return
        }
        val logicalSlot = logicalSlotOf(simId)
        if (logicalSlot == null) {
            Log.d(TAG, "syncItem skipped simId=$simId -- could not resolve logicalSlot")
            return
        }
        try {
            // The balance is sent as a two-decimal string with a dot whatever the device locale,
            // so 1234.5 becomes "1234.50". The timestamp becomes an ISO-8601 UTC instant, so 0 ms
            // gives "1970-01-01T00:00:00Z". Confidence is sent as its enum constant name.
            val updated =
                platformApiClient.syncBalance(
                    deviceToken = deviceToken,
                    logicalSlot = logicalSlot,
                    verifiedBalance = String.format(Locale.US, "%.2f", verifiedBalance),
                    confidence = confidence.name,
                    verifiedAt = Instant.ofEpochMilli(verifiedAtMillis).toString(),
                )
            Log.d(TAG, "syncBalance() OK slot=$logicalSlot updated=$updated")
        } catch (e: Exception) {
            // No retry state is kept; a later sync or syncSnapshot call carrying the same item
            // sends it again.
            Log.w(TAG, "syncBalance() failed for slot=$logicalSlot, will retry next cycle: ${e.message}")
        }
    }

    /**
     * Gives the zero-based position in SimSlot.entries, or null when simId is null or nothing
     * matches. indexOfFirst stops at the first hit, so if one entry's name prefixes another's, the
     * earlier-declared entry wins. For example, a simId starting with the second entry's name
     * resolves to 1.
     */
    private fun logicalSlotOf(simId: String?): Int? {
        if (simId == null) return null
        // The logical slot is the index of the SimSlot whose name prefixes the simId.
        return SimSlot.entries
            .indexOfFirst { simId.startsWith(it.name) }
            .takeIf { it >= 0 }
    }
}
