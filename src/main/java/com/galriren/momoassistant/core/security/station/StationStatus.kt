/*
 * Lifecycle status of a station. DISABLED and REVOKED stop trust evaluation immediately.
 */
package com.galriren.momoassistant.core.security.station

enum class StationStatus {
    ACTIVE,
    DISABLED,
    REVOKED,
    UNKNOWN
}
