package com.galriren.momoassistant.core.security.sim.detectors

import com.galriren.momoassistant.core.security.sim.SimDetectorPriority
import com.galriren.momoassistant.core.security.sim.SimDetectorType
import com.galriren.momoassistant.domain.model.sim.SimCardInfo

/**
 * Plugin interface for SIM threat detectors.
 *
 * @property type Stable identifier.
 * @property priority Execution order.
 */
interface SimThreatDetector {
    /**
     * Fixed per implementation; SwapDetector reports SWAP with CRITICAL priority.
     */
    val type: SimDetectorType
    /**
     * Constant per detector, like type; detect itself receives no priority.
     */
    val priority: SimDetectorPriority

    /**
     * Executes the detector.
     *
     * @param activeSims Freshly-captured active SIMs for the current cycle.
     */
    suspend fun detect(activeSims: List<SimCardInfo>): SimDetectorExecution
}
