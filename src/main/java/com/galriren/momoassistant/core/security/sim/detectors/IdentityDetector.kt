/*
 * Logs the SIM count, then records each active SIM's identity fields under index-prefixed keys and
 * returns them as raw state without trigger signals.
 */
package com.galriren.momoassistant.core.security.sim.detectors

import android.util.Log
import com.galriren.momoassistant.core.security.sim.SimDetectorPriority
import com.galriren.momoassistant.core.security.sim.SimDetectorType
import com.galriren.momoassistant.domain.model.sim.SimCardInfo

/**
 * Records slot, carrier, country and subscription ID of each active SIM.
 * Emits no signals.
 */
class IdentityDetector : SimThreatDetector {
    override val type     = SimDetectorType.IDENTITY
    override val priority = SimDetectorPriority.HIGH

    override suspend fun detect(activeSims: List<SimCardInfo>): SimDetectorExecution {
        Log.d(TAG, "Checking SIM identities — count=${activeSims.size}")

        val snapshot = mutableMapOf<String, String>()
        // Keys follow list position, not slot: a lone SIM_2 yields sim_0_slot = SIM_2, and an
        // empty list yields an empty map.
        activeSims.forEachIndexed { index, sim ->
            snapshot["sim_${index}_slot"]          = sim.slot.name
            snapshot["sim_${index}_carrier"]       = sim.carrierName
            // A null country ISO becomes unknown, so every SIM writes the same four keys.
            snapshot["sim_${index}_country"]       = sim.countryIso ?: "unknown"
            snapshot["sim_${index}_subscriptionId"] = sim.subscriptionId.toString()
        }

        return SimDetectorExecution(
            triggerSignals = emptyList(), // No signal — snapshot only
            rawState       = snapshot
        )
    }
}

private const val TAG = "IdentityDetector"
