package com.galriren.momoassistant.core.security.sim

/**
 * Payload gửi kèm heartbeat.
 */
data class SimTrustHeartbeatPayload(
    val reportId: String,
    val stationId: Long?,
    val organizationId: Long?,
    val evaluationTime: Long,
    val evaluationDurationMs: Long,
    val evaluationStatus: String,
    val overallScore: Int,
    val overallLevel: String,
    val activeThreatCodes: List<String>,
    val policyVersion: String,
    val engineVersion: String,
    val schemaVersion: String,
    val reportVersion: String
)
