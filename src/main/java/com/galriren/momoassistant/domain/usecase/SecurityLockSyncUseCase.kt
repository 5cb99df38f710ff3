package com.galriren.momoassistant.domain.usecase

import android.util.Log
import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore
import com.galriren.momoassistant.runtime.platform.PlatformApiClient

/**
 * Fetches the current securityLockEnabled flag from the platform and
 * caches it at [PlatformSessionStore].
 *
 * Failures are intentionally non-fatal: any exception is logged and
 * swallowed.
 */
class SecurityLockSyncUseCase(
    private val platformApiClient: PlatformApiClient,
    private val platformSessionStore: PlatformSessionStore
) {
    private companion object {
        const val TAG = "TgaSecurityLockSync"
    }

    suspend fun sync() {
        // Nothing to sync until platform onboarding has completed.
        if (!platformSessionStore.isPlatformOnboardingComplete()) {
            Log.d(TAG, "sync() skipped -- no active session yet")
            return
        }

        // Finished onboarding does not ensure a token. A null or blank token skips the fetch, and
        // the stored value stays as it was.
        val token = platformSessionStore.getAccessToken()
        if (token.isNullOrBlank()) {
            Log.d(TAG, "sync() skipped -- no access token")
            return
        }

        try {
            val identity = platformApiClient.fetchMe(token)
            // The flag is written only after fetchMe returns. A failed fetch never overwrites the
            // cached value with a default.
            platformSessionStore.saveSecurityLockEnabled(identity.securityLockEnabled)
            Log.d(TAG, "sync() ok -- securityLockEnabled=${identity.securityLockEnabled}")
        } catch (e: Exception) {
            // Keep the last cached value; retry on the next cycle.
            Log.w(TAG, "sync() failed, preserving last cached value, will retry next cycle: ${e.message}")
        }
    }
}
