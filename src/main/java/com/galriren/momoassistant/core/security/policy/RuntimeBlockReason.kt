/*
 * Reasons a runtime decision can give for refusing execution.
 */
package com.galriren.momoassistant.core.security.policy

enum class RuntimeBlockReason {
    LOW_TRUST,
    SIM_MISMATCH,
    DEVICE_REVOKED,
    ACCESSIBILITY_DISABLED,
    RUNTIME_NOT_READY
}
