/*
 * Encrypts a profile's transaction PIN with a Keystore cipher unlocked by biometric
 * authentication, stores the result, and turns any caught exception into an error result instead
 * of throwing. Authentication runs through runPinCryptoWithReauth. On success the PIN is
 * encrypted, saved and the biometric session invalidated. Failures are sorted by walking the
 * exception's cause chain: a key invalidation erases every stored PIN, deletes the key and sends
 * onboarding back to the security step, while other failures are only logged. The caller's PIN
 * array is wiped on every exit.
 */
package com.galriren.momoassistant.domain.usecase.security

import android.app.KeyguardManager
import android.security.keystore.UserNotAuthenticatedException
import androidx.fragment.app.FragmentActivity
import com.galriren.momoassistant.core.security.BiometricAuthenticator
import com.galriren.momoassistant.core.security.KeystoreKeyProvider
import com.galriren.momoassistant.core.security.PinCipherProvider
import com.galriren.momoassistant.core.security.SecurePinEraser
import com.galriren.momoassistant.core.security.audit.determineKeyInvalidationReason
import com.galriren.momoassistant.core.security.audit.isSecureLockScreenRequiredException
import com.galriren.momoassistant.core.security.audit.SecurityAuditLogger
import com.galriren.momoassistant.core.security.audit.SecurityEvent
import com.galriren.momoassistant.core.security.audit.SecuritySeverity
import com.galriren.momoassistant.data.local.prefs.OnboardingStepPersister
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.security.BiometricAuthResult
import com.galriren.momoassistant.domain.model.security.BiometricAuthResultType
import com.galriren.momoassistant.domain.repository.security.BiometricSessionRepository
import com.galriren.momoassistant.domain.repository.security.PinVaultRepository
import com.galriren.momoassistant.presentation.devicelogin.DeviceLoginStep
import java.security.InvalidKeyException
import java.security.UnrecoverableKeyException
import kotlinx.coroutines.flow.first
import kotlin.coroutines.cancellation.CancellationException

/**
 * Configure le PIN de transaction d'un profil (chiffrement Keystore + biométrie).
 * Si la clé Keystore est invalidée pendant le chiffrement, tous les PIN sont effacés,
 * la clé est supprimée et l'onboarding revient à l'étape de sécurité.
 */
class ConfigurePinUseCase(
    private val biometricAuthenticator: BiometricAuthenticator,
    private val pinCipherProvider: PinCipherProvider,
    private val pinVaultRepository: PinVaultRepository,
    private val biometricSessionRepository: BiometricSessionRepository,
    private val keyProvider: KeystoreKeyProvider,
    private val onboardingPrefs: OnboardingStepPersister,
    private val securityAuditLogger: SecurityAuditLogger,
) {

    /**
     * The pin array is wiped by the finally block before this returns, so the caller must not read
     * it afterwards.
     */
    suspend operator fun invoke(
        host: FragmentActivity,
        profileId: Long,
        country: Country,
        pin: CharArray,
    ): BiometricAuthResult = try {
        // The attempt lambda builds a new encrypt cipher each time it is called, so no attempt
        // reuses a cipher from an earlier one.
        runPinCryptoWithReauth(
            host = host,
            biometricAuthenticator = biometricAuthenticator,
            attempt = {
                biometricAuthenticator.authenticate(
                    host = host,
                    cipher = pinCipherProvider.createEncryptCipher(),
                    title = "Configurer votre code PIN",
                    subtitle = "Confirmez votre identité pour sécuriser votre PIN MoMo",
                )
            },
        ).let { authResult ->
            when (authResult.type) {
                // Only SUCCESS reaches encryption. Every other result type, including
                // cancellations or failures reported by the authenticator, is returned unchanged
                // and nothing is saved.
                BiometricAuthResultType.SUCCESS -> {
                    val encryptedCipher = authResult.authenticatedCipher
                    if (encryptedCipher != null) {
                        val payload = pinCipherProvider.encrypt(encryptedCipher, pin)
                        pinVaultRepository.save(profileId, payload)
                        // Runs only after save returns. If save throws, the session stays as it
                        // was and the catch block handles the failure.
                        biometricSessionRepository.invalidate()
                        authResult
                    } else {
                        // A SUCCESS without an authenticated cipher is downgraded to ERROR, so
                        // callers never see success when no PIN was stored.
                        BiometricAuthResult(BiometricAuthResultType.ERROR, "Cipher authentifié manquant")
                    }
                }
                else -> authResult
            }
        }
    } catch (e: Exception) {
        // Rethrowing keeps coroutine cancellation working. The finally block still wipes the PIN.
        if (e is CancellationException) throw e
        if (isKeystoreInvalidationException(e)) {
            // The count is read before clearAll, so the log records how many entries are about to
            // be erased. The value -1 marks a failed read and does not stop the reset.
            val safeClearCount = try {
                pinVaultRepository.observeAllStatuses().first().size
            } catch (_: Exception) {
                -1
            }

            // Sans KeyguardManager, l'appareil est considéré comme sécurisé
            val deviceSecure = try {
                // A missing KeyguardManager, or an exception while querying it, counts as a secure
                // device. The reason then comes from the true branch.
                host.getSystemService(KeyguardManager::class.java)?.isDeviceSecure ?: true
            } catch (_: Exception) {
                true
            }
            val reason = determineKeyInvalidationReason(deviceSecure)

            // The event is logged before anything is erased, so the record exists even if a later
            // reset step throws.
            securityAuditLogger.log(
                SecurityEvent(
                    type = "KEY_INVALIDATED",
                    severity = SecuritySeverity.HIGH,
                    metadata = mapOf(
                        "action" to "encrypt_transaction_pin",
                        "profileId" to profileId.toString(),
                        "country" to country.name,
                        "exception" to (e.message ?: "none"),
                        "profilesCleared" to safeClearCount.toString(),
                        "reason" to reason.name,
                    ),
                ),
            )

            // Stored payloads are cleared first, then the key is deleted, then onboarding is
            // reset. This leaves no payload tied to a key that no longer exists.
            pinVaultRepository.clearAll()
            keyProvider.deleteKey()
            // Sends the user back to SECURITY_SETUP so a new key and PIN are set up from scratch.
            onboardingPrefs.saveOnboardingStep(DeviceLoginStep.SECURITY_SETUP)

            // keyInvalidated = true lets the caller tell this full reset apart from an ordinary
            // failure.
            BiometricAuthResult(
                type = BiometricAuthResultType.ERROR,
                errorMessage = "Cle de securite invalidee. Configuration réinitialisée. Veuillez configurer a nouveau.",
                keyInvalidated = true,
            )
        } else {
            // Reached only when the cause chain held no invalidation, so a lock-screen problem is
            // never treated as a reset case.
            if (isSecureLockScreenRequiredException(e)) {
                // Verrouillage d'écran requis par le Keystore : journalisation du blocage
                securityAuditLogger.log(
                    SecurityEvent(
                        type = "KEY_SECURITY_BLOCKED",
                        severity = SecuritySeverity.WARNING,
                        metadata = mapOf(
                            "action" to "encrypt_transaction_pin",
                            "profileId" to profileId.toString(),
                            "country" to country.name,
                            "exception" to (e.message ?: "none"),
                            "reason" to "LOCK_SCREEN_DISABLED",
                        ),
                    ),
                )
                // Only a missing secure lock screen is reported as such.
                BiometricAuthResult(
                    type = BiometricAuthResultType.ERROR,
                    errorMessage = "Configuration du PIN impossible : vérifiez qu'un verrouillage d'écran (empreinte ou code) est configuré sur l'appareil.",
                    noDeviceLockConfigured = true,
                )
            } else {
                // Any other exception, for example one thrown by encrypt or save, lands here.
                // Nothing is erased and the user is asked to retry.
                securityAuditLogger.log(
                    SecurityEvent(
                        type = "PIN_CONFIGURATION_FAILED",
                        severity = SecuritySeverity.WARNING,
                        metadata = mapOf(
                            "action" to "encrypt_transaction_pin",
                            "profileId" to profileId.toString(),
                            "country" to country.name,
                            "exception" to (e.message ?: "none"),
                        ),
                    ),
                )
                BiometricAuthResult(
                    type = BiometricAuthResultType.ERROR,
                    errorMessage = "Configuration du PIN impossible. Veuillez réessayer.",
                )
            }
        }
    } finally {
        // Runs on every path, including success, each error result and a rethrown cancellation.
        SecurePinEraser.wipe(pin)
    }

    // Parcourt la chaîne des causes à la recherche d'une invalidation de clé Keystore
    private fun isKeystoreInvalidationException(e: Throwable): Boolean {
        // Starts at the thrown exception itself and follows cause links until the chain ends or a
        // check decides.
        var current: Throwable? = e
        while (current != null) {
            // A lapsed authentication is not an invalidation, though it is an InvalidKeyException.
            if (current is UserNotAuthenticatedException) return false
            // The class name is compared as text, so the permanent-invalidation type is matched by
            // name only.
            val name = current.javaClass.name
            // Any other InvalidKeyException or UnrecoverableKeyException found in the cause chain
            // triggers the full reset, not only permanent invalidation.
            if (current is InvalidKeyException || current is UnrecoverableKeyException ||
                name == "android.security.keystore.KeyPermanentlyInvalidatedException"
            ) {
                // An UnrecoverableKeyException anywhere in the chain also returns true, unless an
                // earlier link was a UserNotAuthenticatedException.
                return true
            }
            // A suffix match also accepts a class with this simple name in any package, not only
            // the android.security.keystore one.
            if (name.endsWith("KeyPermanentlyInvalidatedException")) {
                return true
            }
            current = current.cause
        }
        // Returns false when no link in the chain matches, and invoke then treats the exception as
        // a lock-screen or ordinary failure.
        return false
    }
}
