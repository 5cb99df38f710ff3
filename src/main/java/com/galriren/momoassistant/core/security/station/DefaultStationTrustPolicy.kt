/*
 * Turns device and SIM trust levels and scores plus station metadata into a StationPolicyDecision.
 * A disabled or revoked station, an emergency-stop or revoked restriction, or a LOW device or SIM
 * level ends evaluation early with score 0 and level LOW. Otherwise warning signals are collected
 * and their penalties are subtracted from the averaged input score, which then maps to a trust
 * level.
 */
package com.galriren.momoassistant.core.security.station

import com.galriren.momoassistant.core.security.sim.SimTrustLevel
import com.galriren.momoassistant.core.security.trust.DeviceTrustLevel

class DefaultStationTrustPolicy(
    override val version: String = "1.0.0",
    override val heartbeatStalenessWindowMs: Long = 30 * 60 * 1000L
) : StationTrustPolicy {
    override fun evaluate(
        deviceLevel: DeviceTrustLevel,
        deviceScore: Int,
        simLevel: SimTrustLevel,
        simScore: Int,
        metadata: StationMetadata
    ): StationPolicyDecision {
        val threats = mutableListOf<StationThreatSignal>()
        // Copied from the metadata and returned unchanged in every decision, including the early
        // exits.
        val restrictions = metadata.cloudRestrictions.toMutableList()

        // Immediate blockers
        if (metadata.stationStatus == StationStatus.REVOKED || metadata.stationStatus == StationStatus.DISABLED) {
            threats.add(StationThreatSignal.STATION_DISABLED)
            return StationPolicyDecision(0, StationTrustLevel.LOW, threats, restrictions)
        }
        // A STATION_REVOKED restriction is reported with the EMERGENCY_STOP signal, not
        // STATION_DISABLED.
        if (restrictions.contains(StationCloudRestriction.EMERGENCY_STOP) || restrictions.contains(StationCloudRestriction.STATION_REVOKED)) {
            threats.add(StationThreatSignal.EMERGENCY_STOP)
            return StationPolicyDecision(0, StationTrustLevel.LOW, threats, restrictions)
        }

        // Basic inputs evaluation
        if (deviceLevel == DeviceTrustLevel.LOW) threats.add(StationThreatSignal.DEVICE_LOW_TRUST)
        if (simLevel == SimTrustLevel.LOW) threats.add(StationThreatSignal.SIM_LOW_TRUST)

        // At this point the only possible signals are DEVICE_LOW_TRUST and SIM_LOW_TRUST. Both are
        // CRITICAL, so either one ends evaluation.
        if (threats.any { it.severity == StationThreatSeverity.CRITICAL }) {
            return StationPolicyDecision(0, StationTrustLevel.LOW, threats, restrictions)
        }

        if (deviceLevel == DeviceTrustLevel.MEDIUM) threats.add(StationThreatSignal.DEVICE_MEDIUM_TRUST)
        if (simLevel == SimTrustLevel.MEDIUM) threats.add(StationThreatSignal.SIM_MEDIUM_TRUST)

        val lastHb = metadata.lastHeartbeatAt
        // A null heartbeat skips this check. The signal is raised only when the elapsed time
        // strictly exceeds the window.
        if (lastHb != null && (System.currentTimeMillis() - lastHb) > heartbeatStalenessWindowMs) {
            threats.add(StationThreatSignal.HEARTBEAT_EXPIRED)
        }

        if (restrictions.contains(StationCloudRestriction.MAINTENANCE_MODE)) {
            threats.add(StationThreatSignal.MAINTENANCE_MODE)
        }

        // Calculate score
        val baseScore = (deviceScore + simScore) / 2
        // Example: device 90 and SIM 70 average to 80. A MEDIUM SIM subtracts 30, leaving 50 and
        // level MEDIUM. An expired heartbeat would subtract 50 more, giving -30, which clamps to 0
        // and LOW. Integer division drops halves.
        val totalPenalty = threats
            .filter { it != StationThreatSignal.MAINTENANCE_MODE }
            .sumOf { it.penalty }

        // Clamping also caps the result when the input scores average above 100.
        val finalScore = (baseScore - totalPenalty).coerceIn(0, 100)

        val level = when {
            finalScore >= 80 -> StationTrustLevel.HIGH
            finalScore >= 50 -> StationTrustLevel.MEDIUM
            else -> StationTrustLevel.LOW
        }

        return StationPolicyDecision(finalScore, level, threats, restrictions)
    }
}
