/*
 * Declares biometric prompting. checkAvailability reports whether it can be used, authenticate
 * runs a prompt tied to a supplied Cipher, and confirmIdentity verifies the user without any
 * cipher.
 */
package com.galriren.momoassistant.core.security

import androidx.fragment.app.FragmentActivity

import com.galriren.momoassistant.domain.model.security.BiometricAuthResult
import com.galriren.momoassistant.domain.model.security.BiometricAvailability

import javax.crypto.Cipher

interface BiometricAuthenticator {
    fun checkAvailability(): BiometricAvailability

    suspend fun authenticate(
        host: FragmentActivity,
        cipher: Cipher,
        title: String,
        subtitle: String? = null,
    ): BiometricAuthResult

    suspend fun confirmIdentity(
        host: FragmentActivity,
        title: String,
        subtitle: String? = null,
    ): BiometricAuthResult
}
