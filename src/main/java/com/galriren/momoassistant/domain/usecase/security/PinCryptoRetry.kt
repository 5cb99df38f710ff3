package com.galriren.momoassistant.domain.usecase.security

import android.security.keystore.UserNotAuthenticatedException

import androidx.fragment.app.FragmentActivity

import com.galriren.momoassistant.core.security.BiometricAuthenticator
import com.galriren.momoassistant.domain.model.security.BiometricAuthResult
import com.galriren.momoassistant.domain.model.security.BiometricAuthResultType

/**
 * Executes a PIN crypto operation with biometric re-authentication
 * if Android throws UserNotAuthenticatedException or the attempt returns an ERROR result.
 *
 * Flow:
 * 1. Attempt crypto.
 * 2. If UserNotAuthenticatedException or an ERROR result → trigger biometric re-auth prompt.
 * 3. If re-auth succeeds → retry crypto once.
 * 4. If re-auth fails → return the re-auth result; otherwise return the retry result.
 *
 * MUST be called from a coroutine context. The biometric prompt is launched via
 * [BiometricAuthenticator.confirmIdentity].
 */
suspend fun runPinCryptoWithReauth(
    host: FragmentActivity,
    biometricAuthenticator: BiometricAuthenticator,
    attempt: suspend () -> BiometricAuthResult,
): BiometricAuthResult {
    // First attempt (may throw UserNotAuthenticatedException from the crypto layer)
    try {
        val result = attempt()
        // Any result other than ERROR is returned at once, without prompting.
        if (result.type != BiometricAuthResultType.ERROR) return result
        // An ERROR result also goes through one re-auth before retrying.
    } catch (e: UserNotAuthenticatedException) {
        // Key's auth timeout expired — re-authenticate and retry once
    }
    // Reached only after an ERROR result or a UserNotAuthenticatedException. Other exceptions from
    // attempt propagate to the caller.
    val reAuth = biometricAuthenticator.confirmIdentity(
        host = host,
        title = "Confirmez votre identité",
        subtitle = "Votre session de sécurité a expiré, veuillez vous réauthentifier",
    )
    // Only SUCCESS allows the single retry, and any other prompt outcome is returned as is. The
    // retry is not wrapped, so its exceptions reach the caller.
    if (reAuth.type != BiometricAuthResultType.SUCCESS) {
        return reAuth // Re-auth failed — propagate as-is
    }
    // Retry crypto operation after successful re-auth
    return attempt()
}
