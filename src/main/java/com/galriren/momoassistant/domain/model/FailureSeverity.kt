/*
 * Two severity levels for a FailureReason; MEDIUM's ordinal is below HIGH's.
 */
package com.galriren.momoassistant.domain.model

enum class FailureSeverity {
    MEDIUM,
    HIGH,
}
