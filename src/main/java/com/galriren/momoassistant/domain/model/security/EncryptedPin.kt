/*
 * Holds a PIN's ciphertext with its IV, and compares instances by array content.
 */
package com.galriren.momoassistant.domain.model.security

data class EncryptedPin(
    val ciphertext: ByteArray,
    val iv: ByteArray
) {
    /**
     * The generated data class equals would compare ByteArray references, so two copies holding
     * the same bytes would count as unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EncryptedPin) return false
        return ciphertext.contentEquals(other.ciphertext) && iv.contentEquals(other.iv)
    }

    /**
     * Combines both content hashes with 31, so instances that are equal by content also hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = ciphertext.contentHashCode()
        result = 31 * result + iv.contentHashCode()
        return result
    }
}
