/*
 * Scores SIM threats by subtracting each penalty from 100, then maps the score to a trust level.
 */
package com.galriren.momoassistant.core.security.sim

import kotlin.time.Duration

class DefaultSimTrustPolicy : SimTrustPolicy {
    override val version: String = "1.0.0"
    override val maxSwaps: Int = 3
    override val window: Duration = Duration.parse("24h")

    override fun calculateScore(threats: List<SimThreatSignal>): Int {
        var score = 100
        for (threat in threats) {
            score -= threat.penalty
        }
        // The result is clamped to 0..100, so penalties totalling 130 yield 0 rather than -30.
        return score.coerceIn(0, 100)
    }

    override fun resolveLevel(score: Int): SimTrustLevel {
        return when {
            // Thresholds are inclusive: 80 is HIGH, 50 to 79 is MEDIUM, and below 50 is LOW.
            score >= 80 -> SimTrustLevel.HIGH
            score >= 50 -> SimTrustLevel.MEDIUM
            else -> SimTrustLevel.LOW
        }
    }
}
