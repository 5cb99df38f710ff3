/*
 * Provides the AES key in the Android Keystore that protects the PIN, choosing between a legacy
 * and a gateway alias by the migration flag, which is read on every call. Keys are created lazily
 * on first request. isKeyValid and deleteKey act on the same alias the current mode selects.
 * Flipping the flag switches which key is used without removing the other one.
 */
package com.galriren.momoassistant.data.security

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.galriren.momoassistant.core.security.KeystoreKeyProvider
import com.galriren.momoassistant.domain.repository.security.GatewayMigrationStore
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

class KeystoreKeyProviderImpl(
    private val gatewayMigrationPrefs: GatewayMigrationStore,
) : KeystoreKeyProvider {

    /**
     * AndroidKeyStore must be loaded before use; load(null) is run once, at construction.
     */
    private val keyStore: KeyStore =
        KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }

    /** Retourne la clé selon le mode actif : gateway si migré, legacy sinon. */
    override fun getOrCreateKey(): SecretKey =
        if (gatewayMigrationPrefs.isMigrated()) {
            // Migrated mode uses the gateway key with a 900-second window; otherwise the legacy
            // key requires authentication on every use.
            getOrCreateKeyForAlias(GATEWAY_KEY_ALIAS, GATEWAY_SESSION_WINDOW_SECONDS)
        } else {
            getOrCreateKeyForAlias(LEGACY_KEY_ALIAS, LEGACY_WINDOW_SECONDS)
        }

    /**
     * Crée ou retourne la clé gateway.
     *
     * Politique :
     *   - setUserAuthenticationRequired(true)
     *   - setInvalidatedByBiometricEnrollment(false) — rester utilisable après ajout d'empreinte
     */
    override fun createGatewayKey(): SecretKey =
        getOrCreateKeyForAlias(GATEWAY_KEY_ALIAS, GATEWAY_SESSION_WINDOW_SECONDS)

    /**
     * An existing key is returned as is, so windowSeconds and the spec below only take effect when
     * the alias is first created.
     */
    private fun getOrCreateKeyForAlias(alias: String, windowSeconds: Int): SecretKey {
        (keyStore.getKey(alias, null) as? SecretKey)?.let { return it }

        val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            ANDROID_KEYSTORE,
        )
        // CBC with PKCS7 padding must match TRANSFORMATION in PinCipherProviderImpl, or
        // Cipher.init fails.
        val builder = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .setUserAuthenticationRequired(true)
            // false = clé reste valide après enrôlement d'une nouvelle empreinte.
            .setInvalidatedByBiometricEnrollment(false)

        // On API 30+ a window of 0 means authentication per operation, accepted by strong
        // biometrics or device credential. Below that, a 0 window skips the call and keeps the
        // default, which also demands authentication on each use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Fenêtre de session (authenticators = BIOMETRIC_STRONG=1 | DEVICE_CREDENTIAL=2)
            builder.setUserAuthenticationParameters(
                windowSeconds,
                KeyProperties.AUTH_BIOMETRIC_STRONG or KeyProperties.AUTH_DEVICE_CREDENTIAL,
            )
        } else if (windowSeconds > 0) {
            @Suppress("DEPRECATION")
            builder.setUserAuthenticationValidityDurationSeconds(windowSeconds)
        }

        keyGenerator.init(builder.build())
        return keyGenerator.generateKey()
    }

    /**
     * Only checks that the alias exists, not that the key can still be used.
     */
    override fun isKeyValid(): Boolean {
        val alias = if (gatewayMigrationPrefs.isMigrated()) GATEWAY_KEY_ALIAS else LEGACY_KEY_ALIAS
        return keyStore.containsAlias(alias)
    }

    /**
     * Deletes only the key of the current mode; the other alias is left in place.
     */
    override fun deleteKey() {
        val alias = if (gatewayMigrationPrefs.isMigrated()) GATEWAY_KEY_ALIAS else LEGACY_KEY_ALIAS
        if (keyStore.containsAlias(alias)) keyStore.deleteEntry(alias)
    }

    companion object {
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        /** Clé v1 legacy. */
        private const val LEGACY_KEY_ALIAS = "tga_momo_pin_key"
        /** Clé gateway. */
        private const val GATEWAY_KEY_ALIAS = "tga_momo_pin_key_gateway_v1"
        /** Legacy PIN : authentification exigée à chaque usage. */
        private const val LEGACY_WINDOW_SECONDS = 0
        /** Gateway : fenêtre de session 15 min. */
        private const val GATEWAY_SESSION_WINDOW_SECONDS = 15 * 60
    }
}
