/*
 * Severity of a threat signal. CRITICAL signals end evaluation with score 0.
 */
package com.galriren.momoassistant.core.security.station

enum class StationThreatSeverity {
    INFO,
    WARNING,
    CRITICAL
}
