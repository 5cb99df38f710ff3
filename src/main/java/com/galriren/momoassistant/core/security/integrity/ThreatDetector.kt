/*
 * Contract for a check that reports its type and priority and suspends while it collects threat
 * signals.
 */
package com.galriren.momoassistant.core.security.integrity

import com.galriren.momoassistant.core.security.trust.DetectorPriority
import com.galriren.momoassistant.core.security.trust.DetectorType
import com.galriren.momoassistant.core.security.trust.ThreatSignal

interface ThreatDetector {
    val detectorType: DetectorType
    val priority: DetectorPriority
    suspend fun detect(): List<ThreatSignal>
}
