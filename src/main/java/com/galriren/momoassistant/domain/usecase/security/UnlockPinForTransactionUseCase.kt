/*
 * Decrypts a profile's stored encrypted PIN so a transaction can use it. If the gateway migration
 * is not done, it uses a legacy path where the biometric prompt is bound to the decrypt cipher.
 * Otherwise a gateway path decrypts directly and asks the user to confirm identity only when the
 * session was flagged invalid or the key refuses use. invoke is the only entry point: it reads the
 * vault, picks a path from the migration flag, records metrics and turns thrown exceptions into
 * results. When the Keystore key is invalidated, it logs an audit event, clears the vault, deletes
 * the key and sends onboarding back to SECURITY_SETUP, in that order.
 */
package com.galriren.momoassistant.domain.usecase.security

import android.app.KeyguardManager
import android.security.keystore.UserNotAuthenticatedException
import androidx.fragment.app.FragmentActivity
import com.galriren.momoassistant.core.security.BiometricAuthenticator
import com.galriren.momoassistant.core.security.KeystoreKeyProvider
import com.galriren.momoassistant.core.security.PinCipherProvider
import com.galriren.momoassistant.core.security.audit.SecurityAuditLogger
import com.galriren.momoassistant.core.security.audit.SecurityEvent
import com.galriren.momoassistant.core.security.audit.SecurityMetricsCollector
import com.galriren.momoassistant.core.security.audit.SecuritySeverity
import com.galriren.momoassistant.core.security.audit.determineKeyInvalidationReason
import com.galriren.momoassistant.core.security.audit.isSecureLockScreenRequiredException
import com.galriren.momoassistant.data.local.prefs.OnboardingStepPersister
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.security.BiometricAuthResult
import com.galriren.momoassistant.domain.model.security.BiometricAuthResultType
import com.galriren.momoassistant.domain.model.security.EncryptedPin
import com.galriren.momoassistant.domain.model.security.UnlockPinResult
import com.galriren.momoassistant.domain.repository.security.BiometricSessionRepository
import com.galriren.momoassistant.domain.repository.security.GatewayMigrationStore
import com.galriren.momoassistant.domain.repository.security.PinVaultRepository
import com.galriren.momoassistant.presentation.devicelogin.DeviceLoginStep
import java.security.InvalidKeyException
import java.security.UnrecoverableKeyException
import javax.crypto.Cipher
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.first

/**
 * Déverrouille le PIN MoMo chiffré en Keystore pour une transaction :
 *
 *  1. Flux legacy (migration gateway non terminée) → authentification biométrique liée
 *     au cipher de déchiffrement.
 *  2. Flux gateway → confirmation d'identité si la session a été invalidée, puis
 *     déchiffrement direct ; si la session a expiré, nouvelle confirmation d'identité
 *     avant le déchiffrement.
 *  Quand la clé Keystore est invalidée : wipe automatique + retour `KeyInvalidated`
 *  avec reset d'onboarding.
 */
class UnlockPinForTransactionUseCase(
    private val biometricAuthenticator: BiometricAuthenticator,
    private val pinCipherProvider: PinCipherProvider,
    private val pinVaultRepository: PinVaultRepository,
    private val biometricSessionRepository: BiometricSessionRepository,
    private val gatewayMigrationPrefs: GatewayMigrationStore,
    private val keyProvider: KeystoreKeyProvider,
    private val onboardingPrefs: OnboardingStepPersister,
    private val securityAuditLogger: SecurityAuditLogger,
    private val metricsCollector: SecurityMetricsCollector? = null
) {
    /**
     * Vérifie si une exception indique que la clé Keystore est invalide.
     * Parcourt toute la chaîne des causes.
     */
    private fun isKeystoreInvalidationException(e: Throwable?): Boolean {
        // Walks the cause chain from the outer exception inward and returns at the first link that
        // decides the answer, or false once the chain runs out.
        var current: Throwable? = e
        while (current != null) {
            // UserNotAuthenticatedException is a subclass of InvalidKeyException, so it must be
            // tested first. An expired authentication window ends the walk as "not invalidated",
            // even if a deeper cause would match below.
            if (current is UserNotAuthenticatedException) return false
            val className = current.javaClass.name
            // The name tests match that exception class by its full name, or any class whose name
            // ends with that suffix, without referencing the type directly.
            if (
                current is InvalidKeyException ||
                current is UnrecoverableKeyException ||
                className == "android.security.keystore.KeyPermanentlyInvalidatedException" ||
                className.endsWith("KeyPermanentlyInvalidatedException")
            ) {
                return true
            }
            current = current.cause
        }
        return false
    }

    suspend operator fun invoke(
        host: FragmentActivity,
        profileId: Long,
        country: Country
    ): UnlockPinResult {
        // A profile with no stored PIN returns NotConfigured before any prompt, metric or cipher
        // work.
        val pin = pinVaultRepository.get(profileId) ?: return UnlockPinResult.NotConfigured

        return try {
            val result = if (!gatewayMigrationPrefs.isMigrated()) {
                legacyUnlock(host, pin)
            } else {
                gatewayUnlock(host, pin)
            }

            // Only Success and Failed are counted as unlock attempts; Cancelled and other results
            // pass through without a metric.
            when (result) {
                is UnlockPinResult.Success -> {
                    metricsCollector?.recordUnlockAttempt(success = true)
                    result
                }
                is UnlockPinResult.Failed -> {
                    metricsCollector?.recordUnlockAttempt(success = false)
                    result
                }
                else -> result
            }
        } catch (e: CancellationException) {
            // Coroutine cancellation is rethrown rather than turned into Failed. This catch must
            // come before the generic one because CancellationException is itself an Exception.
            throw e
        } catch (e: Exception) {
            // Détecter KeyPermanentlyInvalidatedException (multiple variants possibles)
            if (isKeystoreInvalidationException(e)) {
                metricsCollector?.recordKeystoreInvalidation()
                metricsCollector?.recordUnlockAttempt(success = false)
                // Takes the number of statuses in the first emission and logs it as
                // profilesCleared. It is read before the wipe below, so it counts entries that
                // existed at that moment; if reading fails, -1 is logged and handling continues.
                val profilesCleared = try {
                    pinVaultRepository.observeAllStatuses().first().size
                } catch (_: Exception) {
                    -1
                }
                // If KeyguardManager is unavailable (null) or throws, the device is treated as
                // still secure.
                val deviceStillSecure = try {
                    host.getSystemService(KeyguardManager::class.java)?.isDeviceSecure ?: true
                } catch (_: Exception) {
                    true
                }
                val reason = determineKeyInvalidationReason(deviceStillSecure)
                securityAuditLogger.log(
                    SecurityEvent(
                        type = "KEY_INVALIDATED",
                        severity = SecuritySeverity.HIGH,
                        metadata = mapOf(
                            "action" to "decrypt_transaction_pin",
                            "profileId" to profileId.toString(),
                            "country" to country.name,
                            "exception" to (e.message ?: "none"),
                            "profilesCleared" to profilesCleared.toString(),
                            "reason" to reason.name
                        )
                    )
                )
                // The wipe runs only after the audit log. The vault is cleared first, then the key
                // is deleted, then onboarding is set to SECURITY_SETUP so the user must configure
                // security again.
                pinVaultRepository.clearAll()
                keyProvider.deleteKey()
                onboardingPrefs.saveOnboardingStep(DeviceLoginStep.SECURITY_SETUP)
                return UnlockPinResult.KeyInvalidated
            }
            // Détecter lock screen désactivé
            if (isSecureLockScreenRequiredException(e)) {
                metricsCollector?.recordUnlockAttempt(success = false)
                securityAuditLogger.log(
                    SecurityEvent(
                        type = "KEY_SECURITY_BLOCKED",
                        severity = SecuritySeverity.WARNING,
                        metadata = mapOf(
                            "action" to "decrypt_transaction_pin",
                            "profileId" to profileId.toString(),
                            "country" to country.name,
                            "exception" to (e.message ?: "none"),
                            "reason" to "LOCK_SCREEN_DISABLED"
                        )
                    )
                )
                // Reached only when the exception is not an invalidation. It returns the same
                // message as the generic case below but logs a WARNING event, so the two can be
                // told apart in the audit trail.
                return UnlockPinResult.Failed(
                    "Déverrouillage du PIN impossible : " +
                        "vérifiez la configuration de sécurité de l'appareil."
                )
            }
            
            // Exception générique
            metricsCollector?.recordUnlockAttempt(success = false)
            // Any other exception is counted as a failed attempt and produces no audit event.
            return UnlockPinResult.Failed(
                "Déverrouillage du PIN impossible : " +
                    "vérifiez la configuration de sécurité de l'appareil."
            )
        }
    }

    /** Flux legacy : authentification biométrique liée au cipher de déchiffrement. */
    private suspend fun legacyUnlock(
        host: FragmentActivity,
        encryptedPin: EncryptedPin
    ): UnlockPinResult {
        // The cipher is initialised with the stored IV and handed to the prompt, so the cipher
        // that comes back authenticated is the one used to decrypt.
        val cipher = pinCipherProvider.createDecryptCipher(encryptedPin.iv)
        val auth = biometricAuthenticator.authenticate(
            host = host,
            cipher = cipher,
            title = "Déverrouiller votre PIN MoMo",
            subtitle = "Authentification requise avant la transaction"
        )
        return when (auth.type) {
            BiometricAuthResultType.SUCCESS -> {
                // A SUCCESS result that carries no authenticated cipher still ends as Failed.
                val authenticated = auth.authenticatedCipher
                    ?: return UnlockPinResult.Failed("Cipher authentifié manquant")
                UnlockPinResult.Success(pinCipherProvider.decrypt(authenticated, encryptedPin))
            }
            // Every type other than SUCCESS and CANCELLED becomes Failed with the prompt's
            // errorMessage.
            BiometricAuthResultType.CANCELLED -> UnlockPinResult.Cancelled
            else -> UnlockPinResult.Failed(auth.errorMessage)
        }
    }

    /** Flux gateway : décryptage pendant la fenêtre d'authentification (anti-`UserNotAuthenticated`). */
    private suspend fun gatewayUnlock(
        host: FragmentActivity,
        encryptedPin: EncryptedPin
    ): UnlockPinResult {
        // When this returns true, identity is confirmed before any decryption. A non-success
        // confirmation returns at once, and no cipher is created.
        val needsRefresh = biometricSessionRepository.consumeInvalidation()

        if (needsRefresh) {
            val refresh = biometricAuthenticator.confirmIdentity(
                host = host,
                title = "Confirmer votre identité",
                subtitle = null
            )
            if (refresh.type != BiometricAuthResultType.SUCCESS) {
                return refresh.mapRefreshFailure()
            }
        }

        val decryptCipher = try {
            // Only UserNotAuthenticatedException is read as an expired session (null). Any other
            // exception propagates to invoke's catch, where an invalidated key triggers the wipe.
            pinCipherProvider.createDecryptCipher(encryptedPin.iv)
        } catch (_: UserNotAuthenticatedException) {
            null
        }

        // A non-null cipher means the key is still usable without a new prompt, so the PIN is
        // decrypted and the successful authentication is recorded.
        if (decryptCipher != null) {
            val pinChars = pinCipherProvider.decrypt(decryptCipher, encryptedPin)
            biometricSessionRepository.recordSuccessfulAuthentication()
            return UnlockPinResult.Success(pinChars)
        }

        // Session expirée : confirmation d'identité puis déchiffrement.
        val auth = biometricAuthenticator.confirmIdentity(
            host = host,
            title = "Déverrouiller votre PIN MoMo",
            subtitle = "Authentification requise"
        )
        if (auth.type != BiometricAuthResultType.SUCCESS) {
            return auth.mapRefreshFailure()
        }

        // The cipher is created again after the confirmation. If this still throws
        // UserNotAuthenticatedException, isKeystoreInvalidationException returns false for it. The
        // call then ends in the lock-screen check or the generic Failed result, and no wipe
        // happens.
        val cipher = pinCipherProvider.createDecryptCipher(encryptedPin.iv)
        val pinChars = pinCipherProvider.decrypt(cipher, encryptedPin)
        biometricSessionRepository.recordSuccessfulAuthentication()
        return UnlockPinResult.Success(pinChars)
    }

    /**
     * Shared by both gateway prompts: CANCELLED maps to Cancelled, and every other non-success
     * type maps to Failed with the prompt's message.
     */
    private fun BiometricAuthResult.mapRefreshFailure(): UnlockPinResult =
        when (type) {
            BiometricAuthResultType.CANCELLED -> UnlockPinResult.Cancelled
            else -> UnlockPinResult.Failed(errorMessage)
        }
}
