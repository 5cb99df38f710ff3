package com.galriren.momoassistant.core.security.sim

/**
 * Report SIM Trust. Passive object:
 * không dispatcher, không coroutine, không listener, không Android logic, không UI logic.
 */
data class SimTrustReport(
    // Danh tính report
    val reportId: String,
    val stationId: Long?,
    val organizationId: Long?,
    val evaluationTime: Long,
    val evaluationDurationMs: Long,
    val evaluationStatus: SimTrustEvaluationStatus,

    // Kết quả đánh giá SIM
    val sims: List<SimEvaluationResult>,
    val detectorResults: List<SimDetectorResult>,
    val overallScore: Int,
    val overallLevel: SimTrustLevel,
    val activeThreats: List<SimThreatSignal>,

    // Metadata phiên bản
    val policyVersion: String,
    val engineVersion: String,
    val schemaVersion: String,
    val reportVersion: String,

    // Heartbeat payload
    val heartbeatPayload: SimTrustHeartbeatPayload
)
