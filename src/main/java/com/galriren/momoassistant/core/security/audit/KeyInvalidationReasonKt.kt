@file:JvmName("KeyInvalidationReasonKt")

package com.galriren.momoassistant.core.security.audit

import java.security.InvalidAlgorithmParameterException

/**
 * Détermine la raison de l'invalidation d'une clé selon l'état de sécurité de l'appareil.
 */
fun determineKeyInvalidationReason(isDeviceSecure: Boolean): KeyInvalidationReason {
    // Only an insecure device gives a specific reason. BIOMETRIC_ENROLLMENT and DEVICE_RESET are
    // never returned here.
    return if (!isDeviceSecure) {
        KeyInvalidationReason.LOCK_SCREEN_DISABLED
    } else {
        // Sur Android, on ne reçoit pas la cause exacte de l'invalidation.
        KeyInvalidationReason.UNKNOWN
    }
}

/**
 * Vérifie si l'exception (ou l'une de ses causes) indique qu'un écran de verrouillage sécurisé est requis.
 */
fun isSecureLockScreenRequiredException(e: Throwable): Boolean {
    var current: Throwable? = e
    var hasInvalidAlgParam = false
    var hasSecureMessage = false
    // Walks the whole cause chain. The exception type and the message may sit on different links,
    // and both must be found.
    while (current != null) {
        if (current is InvalidAlgorithmParameterException) {
            hasInvalidAlgParam = true
        }
        val msg = current.message
        if (msg != null && msg.contains("Secure lock screen must be enabled")) {
            hasSecureMessage = true
        }
        current = current.cause
    }
    return hasInvalidAlgParam && hasSecureMessage
}
