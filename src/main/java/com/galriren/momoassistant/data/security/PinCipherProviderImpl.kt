/*
 * Encrypts and decrypts the PIN with AES/CBC/PKCS7 using the key from KeystoreKeyProvider.
 * Creating a cipher is kept separate from using it, so the caller can pass the initialised cipher
 * through a biometric prompt before calling encrypt or decrypt. The encrypt cipher generates a
 * random IV, which is stored in EncryptedPin, and decryption must be given that same IV. The
 * intermediate UTF-8 plaintext bytes are wiped after every operation.
 */
package com.galriren.momoassistant.data.security

import com.galriren.momoassistant.core.security.KeystoreKeyProvider
import com.galriren.momoassistant.core.security.PinCipherProvider
import com.galriren.momoassistant.core.security.SecurePinEraser
import com.galriren.momoassistant.domain.model.security.EncryptedPin
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec

class PinCipherProviderImpl(
    private val keyProvider: KeystoreKeyProvider,
) : PinCipherProvider {

    override fun createEncryptCipher(): Cipher =
        Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.ENCRYPT_MODE, keyProvider.getOrCreateKey())
        }

    override fun createDecryptCipher(iv: ByteArray): Cipher =
        Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.DECRYPT_MODE, keyProvider.getOrCreateKey(), IvParameterSpec(iv))
        }

    /**
     * The cipher must come from createEncryptCipher. cipher.iv is the IV chosen at init and is
     * required later by createDecryptCipher.
     */
    override fun encrypt(cipher: Cipher, pin: CharArray): EncryptedPin {
        val plaintext = pin.toUtf8ByteArray()
        try {
            val ciphertext = cipher.doFinal(plaintext)
            return EncryptedPin(ciphertext = ciphertext, iv = cipher.iv)
        } finally {
            // Runs even when doFinal throws; the caller's pin array is not wiped here.
            SecurePinEraser.wipe(plaintext)
        }
    }

    override fun decrypt(cipher: Cipher, encryptedPin: EncryptedPin): CharArray {
        val plaintext = cipher.doFinal(encryptedPin.ciphertext)
        try {
            // The returned CharArray holds the clear PIN, and the caller is responsible for wiping
            // it.
            return plaintext.toUtf8CharArray()
        } finally {
            SecurePinEraser.wipe(plaintext)
        }
    }

    /**
     * Wrapping the CharArray avoids creating an immutable String. Copying exactly remaining()
     * bytes drops any spare capacity in the encoder's buffer.
     */
    private fun CharArray.toUtf8ByteArray(): ByteArray {
        val byteBuffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(this))
        return ByteArray(byteBuffer.remaining()).also { array ->
            byteBuffer.get(array)
        }
    }

    private fun ByteArray.toUtf8CharArray(): CharArray {
        val charBuffer = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(this))
        return CharArray(charBuffer.remaining()).also { array ->
            charBuffer.get(array)
        }
    }

    companion object {
        private const val TRANSFORMATION = "AES/CBC/PKCS7Padding"
    }
}
