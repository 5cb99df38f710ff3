/*
 * Handles authentication challenges on OkHttp calls by retrying with a newer or freshly refreshed
 * bearer token, or by ending the session. Under one lock, it compares the token that was sent with
 * the stored tokens. It then either reuses a token another thread already refreshed or posts the
 * refresh token synchronously and saves the new pair. When no refresh token exists or the refresh
 * fails, the user session is cleared and sessionInvalidationSignal is emitted.
 */
package com.galriren.momoassistant.runtime.platform

import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore

import kotlinx.coroutines.flow.MutableSharedFlow

import okhttp3.Authenticator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route

import org.json.JSONObject

internal class PlatformAuthenticator(
    private val okHttpClient: OkHttpClient,
    private val platformSessionPrefs: PlatformSessionStore,
    private val sessionInvalidationSignal: MutableSharedFlow<Unit>
) : Authenticator {

    private companion object {
        private const val TAG = "PlatformAuthenticator"
        private const val MAX_RETRY_ATTEMPTS = 3
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }

    private val lock = Any()

    override fun authenticate(route: Route?, response: Response): Request? {
        // Requests sent without an Authorization header are never retried here, and that includes
        // the refresh call built below.
        val originalAuthorization = response.request.header("Authorization") ?: return null
        // The challenged response counts as 1, so the first and second challenges are retried, and
        // a third in the same chain (count 3) stops with null.
        if (responseCount(response) >= MAX_RETRY_ATTEMPTS) return null

        // Recursion guard: Session link requests manage their own auth
        if (response.request.tag(String::class.java) == "device-credential-link-session") return null

        // The lock makes concurrent challenges refresh one at a time, so later threads find the
        // updated token and take the early return below.
        synchronized(lock) {
            val latestAccessToken = platformSessionPrefs.getAccessToken()
            val requestToken = originalAuthorization.removePrefix("Bearer ")

            val storeToken = platformSessionPrefs.getDeviceToken()
            if (storeToken != null && requestToken == storeToken) {
                // Device tokens don't refresh via normal auth. Drop it.
                return null
            }

            // Concurrent mutation guard
            if (latestAccessToken != null && latestAccessToken != requestToken) {
                // Another thread refreshed while this one waited, so the request is retried with
                // the stored token without spending the refresh token again.
                return response.request.newBuilder()
                    .header("Authorization", "Bearer $latestAccessToken")
                    .build()
            }

            val refreshToken = platformSessionPrefs.getRefreshToken() ?: run {
                platformSessionPrefs.clearUserSession()
                sessionInvalidationSignal.tryEmit(Unit)
                return null
            }

            // Synchronous refresh call (lock is held)
            val refreshedTokens = refreshBlocking(refreshToken)
            if (refreshedTokens == null) {
                platformSessionPrefs.clearUserSession()
                sessionInvalidationSignal.tryEmit(Unit)
                return null
            }

            // Both tokens are stored before the retry is built, so the next thread to enter the
            // lock sees the new access token.
            platformSessionPrefs.saveAccessToken(refreshedTokens.accessToken)
            platformSessionPrefs.saveRefreshToken(refreshedTokens.refreshToken)

            return response.request.newBuilder()
                .header("Authorization", "Bearer ${refreshedTokens.accessToken}")
                .build()
        }
    }

    private fun refreshBlocking(refreshToken: String): PlatformApiClient.TokenPair? {
        return try {
            val payload = JSONObject().put("refreshToken", refreshToken).toString()
            val request = Request.Builder()
                .url("${getBaseUrl()}/api/v1/auth/refresh")
                .post(payload.toRequestBody(JSON_MEDIA_TYPE))
                .build()

            okHttpClient.newCall(request).execute().use { refreshResponse ->
                if (!refreshResponse.isSuccessful) return null
                // getString throws if either token key is missing. That exception, like a network
                // failure, is caught below and treated as a failed refresh.
                val json = JSONObject(refreshResponse.body?.string().orEmpty())
                PlatformApiClient.TokenPair(
                    accessToken = json.getString("accessToken"),
                    refreshToken = json.getString("refreshToken")
                )
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Walks the priorResponse links to count the responses in this chain; for example, a response
     * with two prior responses yields 3.
     */
    private fun responseCount(response: Response): Int {
        var count = 1
        var priorResponse = response.priorResponse
        while (priorResponse != null) {
            count++
            priorResponse = priorResponse.priorResponse
        }
        return count
    }

    private fun getBaseUrl(): String =
        PlatformApiClientImpl.platformBaseUrl("https://api.platform.example")
}
