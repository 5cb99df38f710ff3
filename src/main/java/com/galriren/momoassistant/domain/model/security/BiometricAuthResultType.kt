/*
 * Four outcomes of a biometric prompt: success, failure, error or cancellation.
 */
package com.galriren.momoassistant.domain.model.security

enum class BiometricAuthResultType {
    SUCCESS,
    FAILED,
    ERROR,
    CANCELLED
}
