package com.galriren.momoassistant.core.security.sim.detectors

import com.galriren.momoassistant.core.security.sim.SimThreatSignal

/**
 * Result of a single detector run.
 *
 * @param triggerSignals Detected signals.
 * @param rawState Diagnostic data from the detector.
 */
data class SimDetectorExecution(
    val triggerSignals: List<SimThreatSignal>,
    val rawState: Map<String, String> = emptyMap()
)
