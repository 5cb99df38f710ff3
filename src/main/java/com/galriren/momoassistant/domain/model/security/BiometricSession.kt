/*
 * Records a biometric session's status with its start and expiry times in milliseconds.
 */
package com.galriren.momoassistant.domain.model.security

data class BiometricSession(
    val status: BiometricSessionStatus,
    val authenticatedAtMillis: Long,
    val expiresAtMillis: Long
)
