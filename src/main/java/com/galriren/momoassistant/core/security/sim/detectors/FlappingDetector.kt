package com.galriren.momoassistant.core.security.sim.detectors

import android.util.Log
import com.galriren.momoassistant.core.security.sim.SimDetectorPriority
import com.galriren.momoassistant.core.security.sim.SimDetectorType
import com.galriren.momoassistant.core.security.sim.SimThreatSignal
import com.galriren.momoassistant.data.local.dao.security.SimSwapDao
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.sim.SimCardInfo
import kotlin.time.Duration
import kotlin.time.DurationUnit

/**
 * FlappingDetector — detects rapid SIM state oscillation.
 *
 * Priority: CRITICAL
 * Question answered: "Is my SIM being flapped?"
 *
 * ── Design ────────────────────────────────────────────────────────────────────
 *
 *   Counts the swaps recorded within the sliding [window] for each observed
 *   slot.  If the count exceeds [maxSwaps] the detector raises a SIM_FLAPPING
 *   signal.
 *
 * ── maxSwaps = 0 Semantics ────────────────────────────────────────────────────
 *
 *   [maxSwaps] = 0 means: trigger if there is ANY swap in the window.
 *   Implementation: `count > maxSwaps` fires when count = 1 and maxSwaps = 0.
 *
 * ── Inner State ───────────────────────────────────────────────────────────────
 *
 *   rawState keys are namespaced by slot ID.
 *   slot_N_swap_count_Hh : String  — number of swaps in a window of H hours
 *   slot_N_flapping      : String  — "true"/"false" per slot
 */
class FlappingDetector(
    private val simSwapDao: SimSwapDao,
    private val maxSwaps:   Int,
    private val window:     Duration,
    private val clock:      () -> Long = System::currentTimeMillis
) : SimThreatDetector {

    override val type     = SimDetectorType.FLAPPING
    override val priority = SimDetectorPriority.CRITICAL

    override suspend fun detect(activeSims: List<SimCardInfo>): SimDetectorExecution {
        val signals       = mutableListOf<SimThreatSignal>()
        val stateSnapshot = mutableMapOf<String, String>()
        // The clock is read once, so every slot shares one cutoff. For example, clock 100_000_000
        // with a 24h window gives 100_000_000 - 86_400_000 = 13_600_000.
        val cutoffMs      = clock() - window.toLong(DurationUnit.MILLISECONDS)

        // Distinct so each slot is queried once even if two entries report the same slot. An empty
        // list queries nothing and yields no signals.
        val slots = activeSims.map { sim ->
            when (sim.slot) {
                SimSlot.SIM_1 -> 0
                SimSlot.SIM_2 -> 1
            }
        }.distinct()

        // Only slots with an active SIM are counted, so swaps on a now-empty slot are ignored
        // here.
        slots.forEach { slot ->
            val count = simSwapDao.countSwapsSince(slot, cutoffMs)

            // inWholeHours truncates: a 90-minute window gives "_1h" and anything under an hour
            // gives "_0h".
            stateSnapshot["slot_${slot}_swap_count_${window.inWholeHours}h"] = count.toString()

            // count > maxSwaps covers both modes:
            //   maxSwaps=0: fires when count≥1 (any swap)
            //   maxSwaps=3: fires when count≥4 (flapping threshold)
            if (count > maxSwaps) {
                Log.w(TAG, "SIM flapping detected at slot=$slot: $count swaps in $window " +
                           "— threshold=$maxSwaps")
                signals += SimThreatSignal.SIM_FLAPPING
                stateSnapshot["slot_${slot}_flapping"] = "true"
            } else {
                stateSnapshot["slot_${slot}_flapping"] = "false"
            }
        }

        // Flapping on both slots still yields a single SIM_FLAPPING signal.
        return SimDetectorExecution(
            triggerSignals = signals.distinct(),
            rawState       = stateSnapshot
        )
    }
}

private const val TAG = "FlappingDetector"
