/*
 * Outcome states for a station trust evaluation: SUCCESS, PARTIAL or FAILED.
 */
package com.galriren.momoassistant.core.security.station

enum class StationTrustEvaluationStatus {
    SUCCESS,
    PARTIAL,
    FAILED
}
