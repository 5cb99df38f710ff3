package com.galriren.momoassistant.core.security

import java.security.InvalidAlgorithmParameterException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException

import javax.crypto.SecretKey

/**
 * Gère la clé symétrique stockée dans Android Keystore.
 */
interface KeystoreKeyProvider {
    /**
     * Récupère la clé existante ou en crée une nouvelle si elle n'existe pas.
     */
    @Throws(
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableKeyException::class,
    )
    /**
     * Any listed Keystore failure reaches the caller unchanged, and the caller must handle or map
     * it.
     */
    fun getOrCreateKey(): SecretKey

    /**
     * Crée explicitement une nouvelle clé.
     * L'appelant DOIT consommer le SecretKey immédiatement pour une opération.
     */
    @Throws(
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableKeyException::class,
    )
    /**
     * Data encrypted under a key that this call replaces cannot be decrypted with the new key.
     */
    fun createGatewayKey(): SecretKey

    fun deleteKey()

    /**
     * Only KeyStoreException is declared, so an unusable key must come back as false.
     */
    @Throws(KeyStoreException::class)
    fun isKeyValid(): Boolean
}
