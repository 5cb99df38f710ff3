package com.galriren.momoassistant.core.security.audit

/**
 * Snapshot des métriques agrégées à l'instant T.
 */
data class MetricsSnapshot(
    val requestsTotal: Long,
    val requestsInFlight: Long,
    val requestsByStatus: Map<Int, Long>,
    val averageLatencyMs: Double,
    val p95LatencyMs: Double,
    val maxLatencyMs: Double,
    val keystoreInvalidations: Long,
    val unlockAttemptsSuccess: Long,
    val unlockAttemptsFailure: Long,
)
