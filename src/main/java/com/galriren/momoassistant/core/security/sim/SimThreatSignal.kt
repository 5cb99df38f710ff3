/*
 * Catalogs each SIM threat with a fixed code, a severity and a penalty. Severity and penalty are
 * set separately, so SIM_NOT_CERTIFIED is CRITICAL yet carries 50, half of SIM_MISSING.
 */
package com.galriren.momoassistant.core.security.sim

enum class SimThreatSignal(
    val code: String,
    val severity: SimThreatSeverity,
    val penalty: Int
) {
    SIM_MISSING(
        code = "SIM_001",
        severity = SimThreatSeverity.CRITICAL,
        penalty = 100
    ),

    SIM_NOT_CERTIFIED(
        code = "SIM_002",
        severity = SimThreatSeverity.CRITICAL,
        penalty = 50
    ),

    SIM_REPLACED(
        code = "SIM_003",
        severity = SimThreatSeverity.HIGH,
        penalty = 40
    ),

    SIM_FLAPPING(
        code = "SIM_004",
        severity = SimThreatSeverity.CRITICAL,
        penalty = 100
    )
}
