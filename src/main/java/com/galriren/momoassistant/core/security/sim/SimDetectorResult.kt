package com.galriren.momoassistant.core.security.sim

/**
 * Result wrapper for each detector.
 */
data class SimDetectorResult(
    val detectorType: SimDetectorType,
    val threats: List<SimThreatSignal>,
    val durationMs: Long,
    val cached: Boolean,
    val metadata: Map<String, String> = emptyMap()
)
