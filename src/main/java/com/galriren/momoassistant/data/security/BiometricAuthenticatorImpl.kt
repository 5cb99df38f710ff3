/*
 * Wraps the androidx BiometricPrompt callback API in suspend functions that resume exactly once
 * with a BiometricAuthResult. checkAvailability probes strong biometrics first and only falls back
 * to probing the device credential when biometrics are missing or not enrolled. authenticate and
 * confirmIdentity follow the same sequence: build a callback bound to the continuation, pick
 * authenticators from a fresh availability check, build PromptInfo, register cancellation, then
 * show the prompt. authenticate binds the caller's Cipher as a CryptoObject so it is unlocked by
 * the user's authentication, except in device-credential-only mode; confirmIdentity never binds
 * one and only proves the user is present.
 */
package com.galriren.momoassistant.data.security

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.galriren.momoassistant.core.security.BiometricAuthenticator
import com.galriren.momoassistant.domain.model.security.BiometricAuthResult
import com.galriren.momoassistant.domain.model.security.BiometricAuthResultType
import com.galriren.momoassistant.domain.model.security.BiometricAvailability
import javax.crypto.Cipher
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class BiometricAuthenticatorImpl(
    private val appContext: Context,
) : BiometricAuthenticator {

    /**
     * Only NONE_ENROLLED and NO_HARDWARE trigger a second probe: with no fingerprint enrolled but
     * a screen lock set, the result is DEVICE_CREDENTIAL_ONLY, and with no screen lock either it
     * stays NONE_ENROLLED. Any other status code becomes UNSUPPORTED.
     */
    override fun checkAvailability(): BiometricAvailability {
        val bm = BiometricManager.from(appContext)
        return when (
            bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        ) {
            BiometricManager.BIOMETRIC_SUCCESS -> BiometricAvailability.AVAILABLE
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> BiometricAvailability.HARDWARE_UNAVAILABLE
            // Matériel OK mais aucune biométrie enrôlée → vérifier si DEVICE_CREDENTIAL fonctionne
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> checkDeviceCredentialFallback(BiometricAvailability.NONE_ENROLLED)
            // Pas de matériel → vérifier si DEVICE_CREDENTIAL fonctionne quand même
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> checkDeviceCredentialFallback(BiometricAvailability.NO_HARDWARE)
            else -> BiometricAvailability.UNSUPPORTED
        }
    }

    /**
     * Passing in the original reason keeps it when the credential probe also fails, so callers
     * still learn why biometrics are unavailable.
     */
    private fun checkDeviceCredentialFallback(ifUnavailable: BiometricAvailability): BiometricAvailability {
        val bm = BiometricManager.from(appContext)
        return when (bm.canAuthenticate(BiometricManager.Authenticators.DEVICE_CREDENTIAL)) {
            BiometricManager.BIOMETRIC_SUCCESS -> BiometricAvailability.DEVICE_CREDENTIAL_ONLY
            else -> ifUnavailable
        }
    }

    /**
     * On success the returned cipher is the one from the CryptoObject; in device-credential-only
     * mode no CryptoObject is passed, so authenticatedCipher comes back null.
     */
    override suspend fun authenticate(
        host: FragmentActivity,
        cipher: Cipher,
        title: String,
        subtitle: String?,
    ): BiometricAuthResult = suspendCancellableCoroutine { cont ->
        val executor = ContextCompat.getMainExecutor(appContext)
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(
                result: BiometricPrompt.AuthenticationResult,
            ) {
                // Guards against resuming a continuation that was already cancelled, because
                // resuming it again would throw.
                if (!cont.isActive) return
                cont.resume(
                    BiometricAuthResult(
                        type = BiometricAuthResultType.SUCCESS,
                        authenticatedCipher = result.cryptoObject?.cipher,
                    )
                )
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                if (!cont.isActive) return
                // User-driven dismissals map to CANCELLED so callers can tell them apart from real
                // failures; every other code maps to ERROR.
                val type = when (errorCode) {
                    BiometricPrompt.ERROR_CANCELED,
                    BiometricPrompt.ERROR_USER_CANCELED,
                    BiometricPrompt.ERROR_NEGATIVE_BUTTON ->
                        BiometricAuthResultType.CANCELLED
                    else -> BiometricAuthResultType.ERROR
                }
                cont.resume(BiometricAuthResult(type = type, errorMessage = errString.toString()))
            }

            // The prompt stays open after a rejected attempt, so the coroutine remains suspended
            // until success or error.
            override fun onAuthenticationFailed() {
                // Tentative biométrique échouée — l'utilisateur peut réessayer.
                // On ne libère pas la continuation ici.
            }
        }
        val bp = BiometricPrompt(host, executor, callback)

        // Availability is re-checked on each call; every state other than DEVICE_CREDENTIAL_ONLY
        // still requests BIOMETRIC_STRONG.
        val availability = checkAvailability()
        val authenticators = if (availability == BiometricAvailability.DEVICE_CREDENTIAL_ONLY) {
            BiometricManager.Authenticators.DEVICE_CREDENTIAL
        } else {
            BiometricManager.Authenticators.BIOMETRIC_STRONG
        }

        val infoBuilder = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .apply { subtitle?.let { setSubtitle(it) } }
            .setAllowedAuthenticators(authenticators)
        // setNegativeButtonText interdit avec DEVICE_CREDENTIAL
        if (authenticators != BiometricManager.Authenticators.DEVICE_CREDENTIAL) {
            // A strong-biometric-only prompt needs a negative button, and
            // PromptInfo.Builder.build() throws without one.
            infoBuilder.setNegativeButtonText("Annuler")
        }
        val info = infoBuilder.build()

        // Registered before the prompt is shown, so cancelling the calling coroutine also
        // dismisses the prompt.
        cont.invokeOnCancellation {
            bp.cancelAuthentication()
        }

        // Mode DEVICE_CREDENTIAL-only : pas de CryptoObject (non supporté)
        if (authenticators == BiometricManager.Authenticators.DEVICE_CREDENTIAL) {
            bp.authenticate(info)
        } else {
            bp.authenticate(info, BiometricPrompt.CryptoObject(cipher))
        }
    }

    /**
     * Same flow as authenticate, but no cipher is involved, so success carries only the SUCCESS
     * type.
     */
    override suspend fun confirmIdentity(
        host: FragmentActivity,
        title: String,
        subtitle: String?,
    ): BiometricAuthResult = suspendCancellableCoroutine { cont ->
        val executor = ContextCompat.getMainExecutor(appContext)
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                if (!cont.isActive) return
                cont.resume(BiometricAuthResult(type = BiometricAuthResultType.SUCCESS))
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                if (!cont.isActive) return
                val type = when (errorCode) {
                    BiometricPrompt.ERROR_CANCELED,
                    BiometricPrompt.ERROR_USER_CANCELED,
                    BiometricPrompt.ERROR_NEGATIVE_BUTTON,
                    -> BiometricAuthResultType.CANCELLED
                    else -> BiometricAuthResultType.ERROR
                }
                cont.resume(BiometricAuthResult(type = type, errorMessage = errString.toString()))
            }

            override fun onAuthenticationFailed() {}
        }
        val bp = BiometricPrompt(host, executor, callback)

        val availability = checkAvailability()
        val authenticators = if (availability == BiometricAvailability.DEVICE_CREDENTIAL_ONLY) {
            BiometricManager.Authenticators.DEVICE_CREDENTIAL
        } else {
            BiometricManager.Authenticators.BIOMETRIC_STRONG
        }

        val infoBuilder = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .apply { subtitle?.let { setSubtitle(it) } }
            .setAllowedAuthenticators(authenticators)
        if (authenticators != BiometricManager.Authenticators.DEVICE_CREDENTIAL) {
            infoBuilder.setNegativeButtonText("Annuler")
        }
        val info = infoBuilder.build()

        cont.invokeOnCancellation { bp.cancelAuthentication() }

        // Called without a CryptoObject in both modes, so the key's authentication window is not
        // what this confirms.
        bp.authenticate(info)
    }
}
