/*
 * Threat signals a station policy can raise, each with a code, a score penalty and a severity.
 */
package com.galriren.momoassistant.core.security.station

enum class StationThreatSignal(val code: String, val penalty: Int, val severity: StationThreatSeverity) {
    DEVICE_LOW_TRUST("STN_001", 100, StationThreatSeverity.CRITICAL),
    SIM_LOW_TRUST("STN_002", 100, StationThreatSeverity.CRITICAL),
    DEVICE_MEDIUM_TRUST("STN_003", 30, StationThreatSeverity.WARNING),
    SIM_MEDIUM_TRUST("STN_004", 30, StationThreatSeverity.WARNING),
    STATION_DISABLED("STN_005", 100, StationThreatSeverity.CRITICAL),
    HEARTBEAT_EXPIRED("STN_006", 50, StationThreatSeverity.WARNING),
    EMERGENCY_STOP("STN_007", 100, StationThreatSeverity.CRITICAL),
    /**
     * This signal has zero penalty, and the default policy also filters it out before summing
     * penalties, so maintenance mode never lowers the score.
     */
    MAINTENANCE_MODE("STN_008", 0, StationThreatSeverity.INFO)
}
