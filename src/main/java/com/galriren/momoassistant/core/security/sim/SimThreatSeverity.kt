/*
 * Orders SIM threat severity levels from LOW up to CRITICAL.
 */
package com.galriren.momoassistant.core.security.sim

enum class SimThreatSeverity {
    LOW,
    MEDIUM,
    HIGH,
    CRITICAL
}
