/*
 * Says whether biometric sign-in can run, or which lack of hardware or setup prevents it.
 */
package com.galriren.momoassistant.domain.model.security

enum class BiometricAvailability {
    AVAILABLE,
    NO_HARDWARE,
    HARDWARE_UNAVAILABLE,
    NONE_ENROLLED,
    DEVICE_CREDENTIAL_ONLY,
    UNSUPPORTED
}
