/*
 * Holds the immutable result of one station trust evaluation. It links to the device and SIM
 * evaluations only by their report ids and copies their trust levels, with the overall score,
 * level, active threats, restrictions, version strings and heartbeat payload.
 */
package com.galriren.momoassistant.core.security.station

import com.galriren.momoassistant.core.security.sim.SimTrustLevel
import com.galriren.momoassistant.core.security.trust.DeviceTrustLevel

/**
 * Because it is a data class, equality compares every field, including the report id and the
 * evaluation timestamps.
 */
data class StationTrustReport(
    val reportId: String,
    val stationId: Long,
    val organizationId: Long,
    val evaluationTime: Long,
    val evaluationDurationMs: Long,
    val evaluationStatus: StationTrustEvaluationStatus,
    val deviceTrustReportId: String,
    val simTrustReportId: String,
    val overallScore: Int,
    val overallLevel: StationTrustLevel,
    val activeThreats: List<StationThreatSignal>,
    val activeRestrictions: List<StationCloudRestriction>,
    val deviceLevel: DeviceTrustLevel,
    val simLevel: SimTrustLevel,
    val policyVersion: String,
    val engineVersion: String,
    val schemaVersion: String,
    val reportVersion: String,
    val heartbeatPayload: StationTrustHeartbeatPayload
)
