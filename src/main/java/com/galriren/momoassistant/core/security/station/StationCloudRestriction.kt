/*
 * Restrictions a station can carry in its metadata, each with a string code.
 */
package com.galriren.momoassistant.core.security.station

enum class StationCloudRestriction(val code: String) {
    EMERGENCY_STOP("RST_001"),
    MAINTENANCE_MODE("RST_002"),
    STATION_REVOKED("RST_003"),
    SUSPENDED("RST_004"),
    UNKNOWN("RST_000")
}
