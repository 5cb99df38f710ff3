/*
 * Builds a heartbeat payload by passing each argument straight to the field of the same name, with
 * no checks or conversion.
 */
package com.galriren.momoassistant.core.security.trust

/**
 * Every field must be supplied, since there are no defaults, and an empty threat code list is
 * stored as it is.
 */
fun createHeartbeatPayload(
    reportId: String,
    score: Int,
    level: String,
    status: String,
    activeThreatCodes: List<String>,
    evaluationTimestamp: Long,
    evaluationDurationMs: Long,
    policyVersion: String,
    engineVersion: String,
    schemaVersion: Int
): DeviceTrustHeartbeatPayload = DeviceTrustHeartbeatPayload(
    reportId = reportId,
    score = score,
    level = level,
    status = status,
    activeThreatCodes = activeThreatCodes,
    evaluationTimestamp = evaluationTimestamp,
    evaluationDurationMs = evaluationDurationMs,
    policyVersion = policyVersion,
    engineVersion = engineVersion,
    schemaVersion = schemaVersion
)
