/*
 * Contract for a versioned trust policy: turn threat signals into an integer score, then map that
 * score to a DeviceTrustLevel.
 */
package com.galriren.momoassistant.core.security.policy

import com.galriren.momoassistant.core.security.trust.DeviceTrustLevel
import com.galriren.momoassistant.core.security.trust.ThreatSignal

/**
 * Interface for versioned trust policies.
 */
interface TrustPolicy {
    val version: String
    fun calculateScore(threats: List<ThreatSignal>): Int
    fun resolveLevel(score: Int): DeviceTrustLevel
}
