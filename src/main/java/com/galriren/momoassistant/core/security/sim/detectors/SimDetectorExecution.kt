package com.galriren.momoassistant.core.security.sim.detectors

import com.galriren.momoassistant.core.security.sim.SimThreatSignal

/**
 * Result of a single detector run.
 *
 * @param threats Detected signals.
 * @param metadata Diagnostic data from the detector.
 */
data class SimDetectorExecution(
    val threats: List<SimThreatSignal>,
    val metadata: Map<String, String> = emptyMap()
)
