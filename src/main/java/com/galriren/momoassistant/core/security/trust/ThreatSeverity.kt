/*
 * Four severity grades for threat signals, declared from LOW to CRITICAL.
 */
package com.galriren.momoassistant.core.security.trust

enum class ThreatSeverity {
    LOW,
    MEDIUM,
    HIGH,
    CRITICAL
}
