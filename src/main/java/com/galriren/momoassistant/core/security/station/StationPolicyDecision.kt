/*
 * Result of a trust evaluation: a score, a level derived from it, the threat signals raised and
 * the restrictions in force.
 */
package com.galriren.momoassistant.core.security.station

data class StationPolicyDecision(
    val score: Int,
    val level: StationTrustLevel,
    val threats: List<StationThreatSignal>,
    val restrictions: List<StationCloudRestriction>
)
