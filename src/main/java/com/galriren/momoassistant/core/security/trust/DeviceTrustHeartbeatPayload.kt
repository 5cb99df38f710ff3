/*
 * Flat summary of a trust report for heartbeats: score, level, status and threat codes as plain
 * values, plus policy, engine and schema versions.
 */
package com.galriren.momoassistant.core.security.trust

data class DeviceTrustHeartbeatPayload(
    val reportId: String,
    val score: Int,
    val level: String,
    val status: String,
    val activeThreatCodes: List<String>,
    val evaluationTimestamp: Long,
    val evaluationDurationMs: Long,
    val policyVersion: String,
    val engineVersion: String,
    val schemaVersion: Int
)
