package com.galriren.momoassistant.core.security.sim.detectors

import android.util.Log
import com.galriren.momoassistant.core.security.sim.SimCertificationStatus
import com.galriren.momoassistant.core.security.sim.SimDetectorPriority
import com.galriren.momoassistant.core.security.sim.SimDetectorType
import com.galriren.momoassistant.core.security.sim.SimThreatSignal
import com.galriren.momoassistant.data.local.dao.security.TrustedSimDao
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.sim.SimCardInfo

/**
 * CertificationDetector — queries the [TrustedSimDao] to verify that each active
 * SIM slot has a certified registry entry.
 *
 * Priority: CRITICAL
 * Question answered: "Is my SIM certified?"
 *
 * ── Design ────────────────────────────────────────────────────────────────────
 *
 *   For each active SIM:
 *     1. Look up the trusted_sims registry entry by logical_slot (0/1)
 *     2. Entry absent                        → SIM_NOT_CERTIFIED
 *     3. status other than CERTIFIED         → SIM_NOT_CERTIFIED
 *     4. status = CERTIFIED                  → OK (no signal)
 *
 * A stored status that cannot be parsed is treated as NOT_CERTIFIED.
 */
class CertificationDetector(
    private val trustedSimDao: TrustedSimDao
) : SimThreatDetector {

    override val type     = SimDetectorType.CERTIFICATION
    override val priority = SimDetectorPriority.CRITICAL

    override suspend fun detect(activeSims: List<SimCardInfo>): SimDetectorExecution {

        // An empty list returns no signals and no rawState, so no SIMs never yields
        // SIM_NOT_CERTIFIED here.
        if (activeSims.isEmpty()) {
            // Nothing to verify; SwapDetector owns the SIM_MISSING signal.
            Log.w(TAG, "No active SIMs to certify " +
                       "— SIM_MISSING will be handled by SwapDetector")
            return SimDetectorExecution(emptyList())
        }

        val signals        = mutableListOf<SimThreatSignal>()
        val stateSnapshot  = mutableMapOf<String, String>()

        activeSims.forEach { sim ->
            val logicalSlot = when (sim.slot) {
                SimSlot.SIM_1 -> 0
                SimSlot.SIM_2 -> 1
            }

            val entry = trustedSimDao.getByLogicalSlot(logicalSlot)

            if (entry == null) {
                Log.w(TAG, "SIM at slot ${sim.slot} has no trusted registry entry — SIM_NOT_CERTIFIED")
                signals += SimThreatSignal.SIM_NOT_CERTIFIED
                stateSnapshot["slot_${sim.slot}_certified"] = "false"
                stateSnapshot["slot_${sim.slot}_reason"]    = "no_registry_entry"
                // This only skips to the next SIM, not out of detect. No status key is written for
                // this slot.
                return@forEach
            }

            // An unknown or renamed stored status makes valueOf throw. That is caught as
            // NOT_CERTIFIED, so an unreadable row still raises the signal.
            val status = runCatching {
                SimCertificationStatus.valueOf(entry.certificationStatus)
            }.getOrDefault(SimCertificationStatus.NOT_CERTIFIED)

            stateSnapshot["slot_${sim.slot}_certified"] = (status == SimCertificationStatus.CERTIFIED).toString()
            stateSnapshot["slot_${sim.slot}_status"]    = status.name

            if (status != SimCertificationStatus.CERTIFIED) {
                Log.w(TAG, "SIM at slot ${sim.slot} has status=$status — SIM_NOT_CERTIFIED")
                signals += SimThreatSignal.SIM_NOT_CERTIFIED
                stateSnapshot["slot_${sim.slot}_reason"] = status.name.lowercase()
            }
        }

        // Two uncertified SIMs give one SIM_NOT_CERTIFIED signal. The per-slot detail stays in
        // rawState.
        return SimDetectorExecution(
            triggerSignals = signals.distinct(),
            rawState       = stateSnapshot
        )
    }
}

private const val TAG = "CertificationDetector"
