/*
 * Sets a user's agent access PIN, but first rejects it if it equals any transaction PIN held in
 * the PIN vault. invoke checks the length, then for each profile whose vault status is CONFIGURED
 * it gets a decrypt cipher unlocked by a biometric prompt, decrypts the stored PIN, compares it
 * and wipes the plaintext. If nothing matches, the PIN is salted, hashed and saved, and an
 * optional audit runs whose errors are ignored. Any exception becomes a generic failure. The
 * caller's pin array is wiped on every path. The one-argument constructor supplies collaborators
 * that report no vault entries, so the collision check never runs.
 */
package com.galriren.momoassistant.domain.usecase.security

import androidx.fragment.app.FragmentActivity
import com.galriren.momoassistant.core.security.AgentPinHasher
import com.galriren.momoassistant.core.security.BiometricAuthenticator
import com.galriren.momoassistant.core.security.PinCipherProvider
import com.galriren.momoassistant.core.security.SecurePinEraser
import com.galriren.momoassistant.domain.model.ActiveWalletProfile
import com.galriren.momoassistant.domain.model.security.BiometricAuthResult
import com.galriren.momoassistant.domain.model.security.BiometricAuthResultType
import com.galriren.momoassistant.domain.model.security.BiometricAvailability
import com.galriren.momoassistant.domain.model.security.ConfigureAgentAccessPinResult
import com.galriren.momoassistant.domain.model.security.EncryptedPin
import com.galriren.momoassistant.domain.model.security.PinVaultStatus
import com.galriren.momoassistant.domain.repository.ActiveWalletProfileRepository
import com.galriren.momoassistant.domain.repository.security.AgentAccessPinRepository
import com.galriren.momoassistant.domain.repository.security.PinVaultRepository
import javax.crypto.Cipher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf

/**
 * Configures the numeric agent access PIN (distinct from the transaction PINs).
 */
open class ConfigureAgentAccessPinUseCase(
    private val agentAccessPinRepository: AgentAccessPinRepository,
    private val pinVaultRepository: PinVaultRepository,
    private val activeWalletProfileRepository: ActiveWalletProfileRepository,
    private val pinCipherProvider: PinCipherProvider,
    private val biometricAuthenticator: BiometricAuthenticator,
    private val accessPinLockoutAuditUseCase: AccessPinLockoutAuditUseCase? = null,
) {

    // Stub collaborators: no transaction PIN vault, no wallet profiles, biometrics always succeed.
    constructor(agentAccessPinRepository: AgentAccessPinRepository) : this(
        agentAccessPinRepository,
        object : PinVaultRepository {
            override fun observeStatus(profileId: Long): Flow<PinVaultStatus> =
                flowOf(PinVaultStatus.NOT_CONFIGURED)

            override suspend fun getStatus(profileId: Long): PinVaultStatus = PinVaultStatus.NOT_CONFIGURED

            override suspend fun save(profileId: Long, encryptedPin: EncryptedPin) = Unit

            override suspend fun clear(profileId: Long) = Unit

            override suspend fun clearAll() = Unit

            // The empty map leaves configuredProfileIds empty, so invoke goes straight to hashing
            // and never uses the cipher or biometric objects below.
            override fun observeAllStatuses(): Flow<Map<Long, PinVaultStatus>> = flowOf(emptyMap())

            // Returning null would also make the loop skip a profile through its continue, even
            // one marked CONFIGURED.
            override suspend fun get(profileId: Long): EncryptedPin? = null
        },
        object : ActiveWalletProfileRepository {
            override fun observeAll(): Flow<List<ActiveWalletProfile>> = flowOf(emptyList())

            override suspend fun getById(id: Long): ActiveWalletProfile? = null
        },
        object : PinCipherProvider {
            override fun createEncryptCipher(): Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

            override fun createDecryptCipher(iv: ByteArray): Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

            override fun encrypt(cipher: Cipher, pin: CharArray): EncryptedPin =
                EncryptedPin(ByteArray(0), ByteArray(0))

            override fun decrypt(cipher: Cipher, encryptedPin: EncryptedPin): CharArray = CharArray(0)
        },
        object : BiometricAuthenticator {
            override fun checkAvailability(): BiometricAvailability = BiometricAvailability.AVAILABLE

            override suspend fun authenticate(
                host: FragmentActivity,
                cipher: Cipher,
                title: String,
                subtitle: String?,
            ): BiometricAuthResult = BiometricAuthResult(BiometricAuthResultType.SUCCESS, null)

            override suspend fun confirmIdentity(
                host: FragmentActivity,
                title: String,
                subtitle: String?,
            ): BiometricAuthResult = BiometricAuthResult(BiometricAuthResultType.SUCCESS, null)
        },
    )

    /**
     * host may be null only while no configured profile has a stored encrypted PIN, because it is
     * needed only to show a biometric prompt.
     */
    open suspend operator fun invoke(
        host: FragmentActivity?,
        userId: Long,
        pin: CharArray,
    ): ConfigureAgentAccessPinResult {
        try {
        // Only the array length is checked, so a 3-character PIN fails here and a 4-character one
        // passes on.
        if (pin.size < MIN_PIN_LENGTH) {
            return ConfigureAgentAccessPinResult.Failed(
                "Le code d'accès doit contenir au moins $MIN_PIN_LENGTH chiffres.",
            )
        }
        // first() takes the current snapshot of the status flow rather than collecting updates.
        val statuses = pinVaultRepository.observeAllStatuses().first()
        val configuredProfileIds = statuses.filterValues { it == PinVaultStatus.CONFIGURED }.keys

        // Reject an access PIN equal to any stored transaction PIN.
        for (profileId in configuredProfileIds) {
            // A profile marked CONFIGURED but with no stored record is skipped and cannot cause a
            // collision.
            val encrypted = pinVaultRepository.get(profileId) ?: continue
            // This check sits inside the loop, so a missing host fails only when there is a stored
            // PIN to decrypt.
            if (host == null) {
                return ConfigureAgentAccessPinResult.Failed("Activity host is null")
            }

            val profile = activeWalletProfileRepository.getById(profileId)
            // The profile's network becomes the prompt subtitle, or the generic label when the
            // profile is missing or has no network.
            val walletLabel = profile?.network ?: "portefeuille"
            // The block builds a new decrypt cipher from the stored IV each time it runs and hands
            // it to the biometric prompt.
            val auth = runPinCryptoWithReauth(host, biometricAuthenticator) {
                val cipher = pinCipherProvider.createDecryptCipher(encrypted.iv)
                biometricAuthenticator.authenticate(host, cipher, "Vérification de sécurité", walletLabel)
            }
            if (auth.type != BiometricAuthResultType.SUCCESS) {
                return ConfigureAgentAccessPinResult.Failed(auth.errorMessage)
            }
            // Decryption must use the cipher returned by the successful prompt, not the one
            // created in the block.
            val authedCipher = auth.authenticatedCipher
                ?: return ConfigureAgentAccessPinResult.Failed("Cipher authentifié manquant")

            val agentPinChars = pinCipherProvider.decrypt(authedCipher, encrypted)
            val matches = agentPinChars.contentEquals(pin)
            // The plaintext is wiped before the branch, so it is cleared whether or not it
            // matched.
            SecurePinEraser.wipe(agentPinChars)
            if (matches) {
                return ConfigureAgentAccessPinResult.CollidesWithTransactionPin
            }
        }

        // A new salt is made on every save, so the same PIN saved twice gives different hashes.
        val salt = AgentPinHasher.generateSalt()
        val hash = AgentPinHasher.hash(pin, salt)
        agentAccessPinRepository.save(userId, hash, salt)
        auditBestEffort { accessPinLockoutAuditUseCase?.auditAccessPinChanged(userId) }
        return ConfigureAgentAccessPinResult.Success
        } catch (_: Exception) {
            return ConfigureAgentAccessPinResult.Failed(
                "Configuration du PIN d'accès impossible : vérifiez la configuration de sécurité de l'appareil.",
            )
        } finally {
            // finally runs after each return above, so the caller's array is blanked after
            // success, collision or failure and must not be reused.
            SecurePinEraser.wipe(pin)
        }
    }

    // Audit failures must not prevent the PIN change from succeeding.
    private suspend inline fun auditBestEffort(block: suspend () -> Unit) {
        // Because the function is inline, the block runs in the caller's coroutine, and any
        // exception it throws is dropped silently.
        try {
            block()
        } catch (_: Exception) {
        }
    }

    private companion object {
        const val MIN_PIN_LENGTH = 4
    }
}
