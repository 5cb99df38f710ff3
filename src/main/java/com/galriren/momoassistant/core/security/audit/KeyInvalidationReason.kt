package com.galriren.momoassistant.core.security.audit

/**
 * Raison documentée de l'invalidation d'une clé Keystore.
 */
enum class KeyInvalidationReason {
    BIOMETRIC_ENROLLMENT,
    LOCK_SCREEN_DISABLED,
    DEVICE_RESET,
    /**
     * Returned whenever the device still has a secure lock screen.
     */
    UNKNOWN,
}
