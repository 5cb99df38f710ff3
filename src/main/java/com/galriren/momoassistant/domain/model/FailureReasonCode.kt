/*
 * Failure causes a FailureReason can carry, including an UNKNOWN value.
 */
package com.galriren.momoassistant.domain.model

enum class FailureReasonCode {
    INSUFFICIENT_BALANCE,
    INVALID_PIN,
    INVALID_NUMBER,
    NOT_ALLOWED,
    UNKNOWN
}
