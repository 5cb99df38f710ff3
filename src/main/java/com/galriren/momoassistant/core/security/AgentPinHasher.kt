/*
 * Derives PBKDF2-HMAC-SHA256 PIN hashes. generateSalt makes a random 16-byte salt, hash stretches
 * PIN plus salt over 120,000 iterations into 32 bytes, and matches rehashes a candidate with the
 * stored salt before comparing.
 */
package com.galriren.momoassistant.core.security

import java.security.SecureRandom
import java.util.Arrays

import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

object AgentPinHasher {
    private const val SALT_LENGTH_BYTES = 16
    private const val ITERATIONS = 120_000
    private const val KEY_LENGTH_BITS = 256
    private const val ALGORITHM = "PBKDF2WithHmacSHA256"

    fun generateSalt(): ByteArray {
        val salt = ByteArray(SALT_LENGTH_BYTES)
        SecureRandom().nextBytes(salt)
        return salt
    }

    fun hash(pin: CharArray, salt: ByteArray): ByteArray {
        val spec = PBEKeySpec(pin, salt, ITERATIONS, KEY_LENGTH_BITS)
        val factory = SecretKeyFactory.getInstance(ALGORITHM)
        return try {
            factory.generateSecret(spec).encoded
        } finally {
            // Clears the spec's own copy of the PIN even if derivation throws; the caller must
            // still wipe its array.
            spec.clearPassword()
        }
    }

    fun matches(pin: CharArray, salt: ByteArray, expectedHash: ByteArray): Boolean {
        val candidate = hash(pin, salt)
        val isMatch = Arrays.equals(candidate, expectedHash)
        // Zeroes the derived candidate after comparing.
        SecurePinEraser.wipe(candidate)
        return isMatch
    }
}
