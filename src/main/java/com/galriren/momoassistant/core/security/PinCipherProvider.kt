package com.galriren.momoassistant.core.security

import com.galriren.momoassistant.domain.model.security.EncryptedPin

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException

/**
 * A cipher from createEncryptCipher goes only to encrypt, and one from createDecryptCipher only to
 * decrypt. The IV passed in must be the one stored with that EncryptedPin, or decryption fails or
 * returns wrong characters.
 */
interface PinCipherProvider {
    /**
     * Prépare un Cipher en mode ENCRYPT initialisé.
     * Le Cipher retourné doit être utilisé pour encrypt() dans le même call stack.
     */
    fun createEncryptCipher(): Cipher

    /**
     * Prépare un Cipher en mode DECRYPT avec un IV donné.
     * Le Cipher retourné doit être utilisé pour decrypt() dans le même call stack.
     */
    fun createDecryptCipher(iv: ByteArray): Cipher

    /**
     * Chiffre un PIN utilisateur.
     * Parameters: cipher — Cipher avec mode ENCRYPT (créé via createEncryptCipher())
     *            pin — PIN en clair
     * Returns: conteneur ciphertext + IV
     */
    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    fun encrypt(
        cipher: Cipher,
        pin: CharArray,
    ): EncryptedPin

    /**
     * Déchiffre un PIN stocké.
     * Parameters: cipher — Cipher avec mode DECRYPT (créé via createDecryptCipher(iv))
     *            encryptedPin — conteneur ciphertext + IV
     * Returns: PIN en clair (CharArray — caller DOIT wipe après usage)
     */
    fun decrypt(
        cipher: Cipher,
        encryptedPin: EncryptedPin,
    ): CharArray
}
