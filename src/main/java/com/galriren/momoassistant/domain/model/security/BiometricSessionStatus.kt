/*
 * Says whether a biometric session is absent, active or expired.
 */
package com.galriren.momoassistant.domain.model.security

enum class BiometricSessionStatus {
    NONE,
    ACTIVE,
    EXPIRED
}
