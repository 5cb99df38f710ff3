/*
 * Holds one trust evaluation: score, level, active threats, detector results, timing and versions,
 * plus the payload the publisher sends unchanged in heartbeats.
 */
package com.galriren.momoassistant.core.security.trust

data class DeviceTrustReport(
    val reportId: String,
    val score: Int,
    val level: DeviceTrustLevel,
    val status: TrustEvaluationStatus,
    val activeThreats: List<ThreatSignal>,
    val detectorResults: List<DetectorResult>,
    val evaluationTimestamp: Long,
    val evaluationDurationMs: Long,
    val policyVersion: String,
    val engineVersion: String,
    val schemaVersion: Int,
    val heartbeatPayload: DeviceTrustHeartbeatPayload
)
