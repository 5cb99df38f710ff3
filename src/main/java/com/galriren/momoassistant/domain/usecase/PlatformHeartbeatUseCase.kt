package com.galriren.momoassistant.domain.usecase

import android.util.Log
import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore
import com.galriren.momoassistant.runtime.platform.PlatformApiClient

/**
 * Sends a heartbeat via [PlatformApiClient]. Skips without throwing if
 * onboarding isn't complete or no device token is stored yet; a failed
 * heartbeat is logged and swallowed.
 */
class PlatformHeartbeatUseCase(
    private val platformApiClient: PlatformApiClient,
    private val platformSessionStore: PlatformSessionStore,
) {

    private companion object {
        const val TAG = "TgaPlatformHeartbeat"
    }

    suspend fun heartbeat() {
        if (!platformSessionStore.isPlatformOnboardingComplete()) {
            Log.d(TAG, "heartbeat() skipped -- onboarding not complete yet")
            return
        }
        val deviceToken = platformSessionStore.getDeviceToken()
        if (deviceToken.isNullOrBlank()) {
            Log.d(TAG, "heartbeat() skipped -- no device token yet")
            return
        }
        // Any exception from the call is logged and dropped, so the caller's cycle carries on.
        // Nothing is retried here; the next heartbeat call sends again.
        try {
            platformApiClient.heartbeat(deviceToken)
        } catch (e: Exception) {
            Log.w(TAG, "heartbeat() failed, will retry next cycle: ${e.message}")
        }
    }
}
