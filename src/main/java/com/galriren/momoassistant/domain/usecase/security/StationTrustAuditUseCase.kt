/*
 * Turns station trust transitions into SecurityEvent records for the audit logger: overall level
 * changes, threat signals appearing or clearing, and cloud restrictions being activated or
 * cleared. When expressions map each threat or restriction to an event type and severity. Several
 * signals share one event type, so the threatCode or restrictionCode in the metadata tells them
 * apart. The class keeps no state, so callers must pass the previous report and decide which
 * signals or restrictions are new or gone.
 */
package com.galriren.momoassistant.domain.usecase.security

import com.galriren.momoassistant.core.security.audit.SecurityAuditLogger
import com.galriren.momoassistant.core.security.audit.SecurityEvent
import com.galriren.momoassistant.core.security.audit.SecuritySeverity
import com.galriren.momoassistant.core.security.station.StationCloudRestriction
import com.galriren.momoassistant.core.security.station.StationThreatSignal
import com.galriren.momoassistant.core.security.station.StationTrustReport

class StationTrustAuditUseCase(
    private val auditLogger: SecurityAuditLogger
) {
    suspend fun auditReportUpdated(
        old: StationTrustReport?,
        report: StationTrustReport
    ) {
        // A null old report never matches the new level, so a first report always logs, with
        // "UNKNOWN" as its old level and score. A change in score alone, with the level unchanged,
        // logs nothing.
        if (old?.overallLevel == report.overallLevel) return

        auditLogger.log(
            SecurityEvent(
                type = "SEC_STATION_TRUST_CHANGED",
                severity = SecuritySeverity.HIGH,
                metadata = mapOf(
                    "oldLevel" to (old?.overallLevel?.name ?: "UNKNOWN"),
                    "newLevel" to report.overallLevel.name,
                    "oldScore" to (old?.overallScore?.toString() ?: "UNKNOWN"),
                    "newScore" to report.overallScore.toString(),
                    "stationId" to report.stationId.toString(),
                    "organizationId" to report.organizationId.toString(),
                    "deviceTrustReportId" to report.deviceTrustReportId,
                    "simTrustReportId" to report.simTrustReportId,
                    "reportId" to report.reportId
                )
            )
        )
    }

    suspend fun auditThreatAppeared(
        threat: StationThreatSignal,
        report: StationTrustReport
    ) {
        // Heartbeat expiry and medium device or SIM trust all yield SEC_STATION_DEGRADED at
        // WARNING. A disabled station, low device or SIM trust and an emergency stop yield
        // SEC_STATION_LOW_TRUST at CRITICAL. There is no else branch, so a new signal fails to
        // compile until it is mapped here.
        val (type, severity) = when (threat) {
            StationThreatSignal.HEARTBEAT_EXPIRED ->
                "SEC_STATION_DEGRADED" to SecuritySeverity.WARNING

            StationThreatSignal.STATION_DISABLED,
            StationThreatSignal.DEVICE_LOW_TRUST,
            StationThreatSignal.SIM_LOW_TRUST,
            StationThreatSignal.EMERGENCY_STOP ->
                "SEC_STATION_LOW_TRUST" to SecuritySeverity.CRITICAL

            StationThreatSignal.MAINTENANCE_MODE ->
                "SEC_RUNTIME_SUSPENDED" to SecuritySeverity.INFO

            StationThreatSignal.DEVICE_MEDIUM_TRUST,
            StationThreatSignal.SIM_MEDIUM_TRUST ->
                "SEC_STATION_DEGRADED" to SecuritySeverity.WARNING
        }

        auditLogger.log(
            SecurityEvent(
                type = type,
                severity = severity,
                metadata = mapOf(
                    "threatCode" to threat.code,
                    "threatName" to threat.name,
                    "stationId" to report.stationId.toString(),
                    "organizationId" to report.organizationId.toString(),
                    "reportId" to report.reportId
                )
            )
        )
    }

    suspend fun auditThreatDisappeared(
        threat: StationThreatSignal,
        report: StationTrustReport
    ) {
        // This when has an else branch, unlike the one in auditThreatAppeared. Heartbeat expiry,
        // medium trust and any later signal all end up as SEC_STATION_THREAT_CLEARED without a
        // compile error. Severity is always INFO here.
        val type = when (threat) {
            StationThreatSignal.STATION_DISABLED,
            StationThreatSignal.DEVICE_LOW_TRUST,
            StationThreatSignal.SIM_LOW_TRUST,
            StationThreatSignal.EMERGENCY_STOP ->
                "SEC_STATION_RESTORED"

            StationThreatSignal.MAINTENANCE_MODE ->
                "SEC_RUNTIME_RESUMED"

            else -> "SEC_STATION_THREAT_CLEARED"
        }

        auditLogger.log(
            SecurityEvent(
                type = type,
                severity = SecuritySeverity.INFO,
                metadata = mapOf(
                    "threatCode" to threat.code,
                    "stationId" to report.stationId.toString(),
                    "organizationId" to report.organizationId.toString(),
                    "reportId" to report.reportId
                )
            )
        )
    }

    suspend fun auditRestrictionActivated(
        restriction: StationCloudRestriction,
        report: StationTrustReport
    ) {
        // An emergency stop and a revocation are both logged as SEC_STATION_REVOKED at CRITICAL.
        // Maintenance mode shares SEC_RUNTIME_SUSPENDED with the MAINTENANCE_MODE threat signal;
        // the two events differ by carrying restrictionCode rather than threatCode. There is no
        // else branch, so a new restriction must be mapped here before the code compiles.
        val (type, severity) = when (restriction) {
            StationCloudRestriction.SUSPENDED ->
                "SEC_STATION_SUSPENDED" to SecuritySeverity.WARNING

            StationCloudRestriction.EMERGENCY_STOP,
            StationCloudRestriction.STATION_REVOKED ->
                "SEC_STATION_REVOKED" to SecuritySeverity.CRITICAL

            StationCloudRestriction.MAINTENANCE_MODE ->
                "SEC_RUNTIME_SUSPENDED" to SecuritySeverity.INFO

            StationCloudRestriction.UNKNOWN ->
                "SEC_STATION_UNKNOWN_RESTRICTION" to SecuritySeverity.WARNING
        }

        auditLogger.log(
            SecurityEvent(
                type = type,
                severity = severity,
                metadata = mapOf(
                    "restrictionCode" to restriction.code,
                    "restrictionName" to restriction.name,
                    "stationId" to report.stationId.toString(),
                    "reportId" to report.reportId
                )
            )
        )
    }

    /**
     * Every restriction clears under one event type at INFO, whatever the restriction was. The
     * metadata carries restrictionCode but neither the restriction name nor organizationId.
     */
    suspend fun auditRestrictionCleared(
        restriction: StationCloudRestriction,
        report: StationTrustReport
    ) {
        auditLogger.log(
            SecurityEvent(
                type = "SEC_STATION_RESTRICTION_CLEARED",
                severity = SecuritySeverity.INFO,
                metadata = mapOf(
                    "restrictionCode" to restriction.code,
                    "stationId" to report.stationId.toString(),
                    "reportId" to report.reportId
                )
            )
        )
    }
}
