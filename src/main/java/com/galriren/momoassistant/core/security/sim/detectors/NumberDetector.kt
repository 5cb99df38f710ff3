/*
 * Registers a detector under the NUMBER type at LOW priority; detect ignores the SIM list, even
 * when empty, and returns an execution built from an empty signal list.
 */
package com.galriren.momoassistant.core.security.sim.detectors

import com.galriren.momoassistant.core.security.sim.SimDetectorPriority
import com.galriren.momoassistant.core.security.sim.SimDetectorType
import com.galriren.momoassistant.domain.model.sim.SimCardInfo

/**
 * Placeholder — currently emits no signals.
 */
class NumberDetector : SimThreatDetector {
    override val type     = SimDetectorType.NUMBER
    override val priority = SimDetectorPriority.LOW

    override suspend fun detect(activeSims: List<SimCardInfo>): SimDetectorExecution =
        SimDetectorExecution(triggerSignals = emptyList())
}
