/*
 * Carries one biometric attempt's outcome with an optional error message and the cipher the
 * attempt unlocked, plus flags for an invalidated key or a device with no lock set.
 */
package com.galriren.momoassistant.domain.model.security

import javax.crypto.Cipher

data class BiometricAuthResult(
    val type: BiometricAuthResultType,
    val errorMessage: String? = null,
    val authenticatedCipher: Cipher? = null,
    val keyInvalidated: Boolean = false,
    val noDeviceLockConfigured: Boolean = false
)
