package com.galriren.momoassistant.core.security.sim

import kotlin.time.Duration

/**
 * Chính sách tính điểm và xếp mức tin cậy SIM.
 */
interface SimTrustPolicy {

    val version: String

    val window: Duration

    val maxSwaps: Int

    fun calculateScore(threats: List<SimThreatSignal>): Int

    /**
     * Return type is non-null, so every Int score must map to some level.
     */
    fun resolveLevel(score: Int): SimTrustLevel
}
