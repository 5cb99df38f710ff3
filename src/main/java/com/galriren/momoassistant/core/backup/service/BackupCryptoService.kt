package com.galriren.momoassistant.core.backup.service

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Chiffrement des sauvegardes : clé AES-256 dérivée du mot de passe administrateur (PBKDF2 + sel),
 * chiffrement AES-GCM (IV de 12 octets placé devant le contenu chiffré) et signature HMAC-SHA256.
 */
class BackupCryptoService {

    private val secureRandom = SecureRandom()

    fun generateSalt(): ByteArray = ByteArray(SALT_LENGTH).also { secureRandom.nextBytes(it) }

    fun generateIv(): ByteArray = ByteArray(IV_LENGTH).also { secureRandom.nextBytes(it) }

    fun deriveKeyFromPassword(password: String, salt: ByteArray): SecretKey {
        val spec = PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_LENGTH_BITS)
        try {
            val keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
            return SecretKeySpec(keyBytes, "AES")
        } finally {
            spec.clearPassword()
        }
    }

    /** Renvoie l'IV suivi du contenu chiffré, la forme que [decrypt] attend. */
    fun encrypt(plain: ByteArray, key: SecretKey, iv: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_LENGTH_BITS, iv))
        return iv + cipher.doFinal(plain)
    }

    /** Lève une exception si la clé ne correspond pas ou si le contenu a été altéré. */
    fun decrypt(ivAndCiphertext: ByteArray, key: SecretKey): ByteArray {
        val iv = ivAndCiphertext.copyOfRange(0, IV_LENGTH)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_LENGTH_BITS, iv))
        return cipher.doFinal(ivAndCiphertext, IV_LENGTH, ivAndCiphertext.size - IV_LENGTH)
    }

    fun computeHmac(data: ByteArray, key: SecretKey): ByteArray {
        val mac = Mac.getInstance(HMAC_ALGORITHM)
        mac.init(SecretKeySpec(key.encoded, HMAC_ALGORITHM))
        return mac.doFinal(data)
    }

    fun verifyHmac(data: ByteArray, signature: ByteArray, key: SecretKey): Boolean =
        MessageDigest.isEqual(computeHmac(data, key), signature)

    private companion object {
        const val SALT_LENGTH = 16
        const val IV_LENGTH = 12
        const val TAG_LENGTH_BITS = 128
        const val KEY_LENGTH_BITS = 256
        const val ITERATIONS = 100_000
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val HMAC_ALGORITHM = "HmacSHA256"
    }
}
