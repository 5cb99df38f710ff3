package com.galriren.momoassistant.core.security.sim.detectors

import android.util.Log
import com.galriren.momoassistant.core.security.sim.SimDetectorPriority
import com.galriren.momoassistant.core.security.sim.SimDetectorType
import com.galriren.momoassistant.core.security.sim.SimThreatSignal
import com.galriren.momoassistant.data.local.dao.security.SimSwapDao
import com.galriren.momoassistant.data.local.dao.security.TrustedSimDao
import com.galriren.momoassistant.data.local.entity.security.SimSwapEntity
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.sim.SimCardInfo

private const val TAG = "SwapDetector"

/**
 * Detects SIM replacement events by comparing current subscription state
 * against [TrustedSimDao] references.
 *
 * Multi-signal heuristic — a swap is confirmed when ANY of:
 * - Operator label changed (e.g., MTN → Airtel)
 * - Country ISO changed (e.g., BJ → CI)
 *
 * On detection:
 * - Logs swap record to [SimSwapDao].
 * - Returns [SimThreatSignal.SIM_REPLACED].
 *
 * @param trustedSimDao DAO for trusted SIM references.
 * @param simSwapDao DAO for swap history.
 * @param clock Wall-clock supplier.
 */
class SwapDetector(
    private val trustedSimDao: TrustedSimDao,
    private val simSwapDao: SimSwapDao,
    private val clock: () -> Long = System::currentTimeMillis
) : SimThreatDetector {

    override val type: SimDetectorType = SimDetectorType.SWAP
    override val priority: SimDetectorPriority = SimDetectorPriority.CRITICAL

    override suspend fun detect(activeSims: List<SimCardInfo>): SimDetectorExecution {
        val threats = mutableListOf<SimThreatSignal>()
        val meta = mutableMapOf<String, String>()

        activeSims.forEach { sim ->
            val logicalSlot = when (sim.slot) {
                SimSlot.SIM_1 -> 0
                SimSlot.SIM_2 -> 1
            }

            val trusted = trustedSimDao.getByLogicalSlot(logicalSlot)
            if (trusted == null) {
                // Slot has no prior registration — can't detect a swap.
                Log.d(TAG, "Slot $logicalSlot has no prior registration — skipping swap check")
                return@forEach
            }

            // Gather observed signal
            val observedOperator = sim.carrierName.trim()
            // A null ISO becomes empty, which switches the country check off for this slot.
            val observedCountry = sim.countryIso?.uppercase().orEmpty()
            val trustedOperator = trusted.operatorLabel.trim()
            val trustedCountry = trusted.countryIso?.uppercase().orEmpty()

            // A blank carrier name on either side is never a swap, and case-only differences
            // ("mtn" vs "MTN") are ignored.
            val operatorChanged = observedOperator.isNotEmpty() &&
                trustedOperator.isNotEmpty() &&
                !observedOperator.equals(trustedOperator, ignoreCase = true)

            // Both sides are uppercased first, so "bj" and "BJ" match.
            val countryChanged = observedCountry.isNotEmpty() &&
                trustedCountry.isNotEmpty() &&
                observedCountry != trustedCountry

            // Either signal alone is enough to flag the slot.
            val changed = operatorChanged || countryChanged

            if (changed) {
                Log.w(
                    TAG,
                    "SIM swap detected at slot=$logicalSlot: " +
                        "was=$trustedOperator/$trustedCountry, now=$observedOperator/$observedCountry"
                )

                threats += SimThreatSignal.SIM_REPLACED
                // Keys are per slot, e.g. "slot_1_swap_detected" for SIM_2.
                meta["slot_${logicalSlot}_swap_detected"] = "true"
                meta["slot_${logicalSlot}_old_operator"] = trustedOperator
                meta["slot_${logicalSlot}_new_operator"] = observedOperator

                // Log the swap event for audit trail.
                simSwapDao.insert(
                    SimSwapEntity(
                        logicalSlot = logicalSlot,
                        detectedAt = clock(),
                        oldIccid = trusted.iccid,
                        newIccid = null,
                        oldImsi = trusted.imsi,
                        newImsi = null,
                        reason = "operator_or_country_mismatch",
                        triggerSource = "SwapDetector",
                        detectedBy = "SwapDetector.detect"
                    )
                )
            } else {
                // Checked slots always get a key; slots skipped for lacking a trusted record get
                // none.
                meta["slot_${logicalSlot}_swap_detected"] = "false"
            }
        }

        return SimDetectorExecution(
            triggerSignals = threats.distinct(),
            rawState = meta
        )
    }
}
