/*
 * Records one detector run: its threat signals, its duration and whether it came from cache.
 */
package com.galriren.momoassistant.core.security.trust

data class DetectorResult(
    val detector: DetectorType,
    val threats: List<ThreatSignal>,
    val durationMs: Long,
    val cached: Boolean
)
