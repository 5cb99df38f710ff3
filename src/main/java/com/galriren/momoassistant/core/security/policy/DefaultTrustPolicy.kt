/*
 * Scores threat signals by subtracting their penalties from a starting score, then places the
 * score into one of three trust levels using two thresholds.
 */
package com.galriren.momoassistant.core.security.policy

import com.galriren.momoassistant.core.security.trust.DeviceTrustLevel
import com.galriren.momoassistant.core.security.trust.ThreatSignal

class DefaultTrustPolicy(
    private val initialScore: Int = 100,
    private val highTrustThreshold: Int = 80,
    private val mediumTrustThreshold: Int = 50
) : TrustPolicy {

    override val version: String = "DEFAULT_v1.0"

    override fun calculateScore(threats: List<ThreatSignal>): Int {
        // distinct() drops equal signals, so a duplicate is penalized once. For example, penalties
        // 30 and 25 from 100 give 45, which is LOW because it is below 50.
        val totalPenalty = threats.distinct().sumOf { it.penalty }
        // A negative result clamps to 0, and a starting score above 100 clamps to 100.
        return (initialScore - totalPenalty).coerceIn(0, 100)
    }

    override fun resolveLevel(score: Int): DeviceTrustLevel {
        return when {
            score >= highTrustThreshold -> DeviceTrustLevel.HIGH
            score >= mediumTrustThreshold -> DeviceTrustLevel.MEDIUM
            else -> DeviceTrustLevel.LOW
        }
    }
}
