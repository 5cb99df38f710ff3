package com.galriren.momoassistant.core.security.station

/**
 * Station Trust Heartbeat Payload.
 */
data class StationTrustHeartbeatPayload(
    val reportId: String,
    val stationId: Long,
    val organizationId: Long,
    val evaluationTime: Long,
    val evaluationDurationMs: Long,
    val evaluationStatus: String,
    val overallScore: Int,
    val overallLevel: String,
    val deviceLevel: String,
    val simLevel: String,
    val activeThreatCodes: List<String>,
    val activeRestrictionCodes: List<String>,
    val policyVersion: String,
    val engineVersion: String,
    val schemaVersion: String,
    val reportVersion: String
)
