/*
 * Turns changes in SIM trust state into SecurityEvent records for the audit logger: level changes,
 * threats appearing or resolving, certification status changes and SIM swaps. Each method builds a
 * string metadata map and picks a severity from its inputs. Absent values become "UNKNOWN",
 * "unknown" or an empty string. The class keeps no state, so callers must pass the previous report
 * or status to describe a transition.
 */
package com.galriren.momoassistant.domain.usecase.security

import com.galriren.momoassistant.core.security.audit.SecurityAuditLogger
import com.galriren.momoassistant.core.security.audit.SecurityEvent
import com.galriren.momoassistant.core.security.audit.SecuritySeverity
import com.galriren.momoassistant.core.security.sim.SimCertificationStatus
import com.galriren.momoassistant.core.security.sim.SimThreatSignal
import com.galriren.momoassistant.core.security.sim.SimTrustReport

class SimTrustAuditUseCase(
    private val auditLogger: SecurityAuditLogger
) {

    suspend fun auditReportUpdated(
        oldReport: SimTrustReport?,
        newReport: SimTrustReport
    ) {

        val oldLevel = oldReport?.overallLevel
        val newLevel = newReport.overallLevel

        // Only the overall level is compared, so a score change within the same level logs
        // nothing. A null oldReport gives a null oldLevel, which never equals the non-null
        // newLevel. A first report therefore always logs, with "UNKNOWN" as its old level and
        // score.
        if (oldLevel == newLevel) return

        auditLogger.log(
            SecurityEvent(
                type = "SIM_TRUST_LEVEL_CHANGED",
                severity = SecuritySeverity.HIGH,
                metadata = mapOf(
                    "oldLevel" to (oldLevel?.name ?: "UNKNOWN"),
                    "newLevel" to newLevel.name,
                    "oldScore" to (oldReport?.overallScore?.toString() ?: "UNKNOWN"),
                    "newScore" to newReport.overallScore.toString(),
                    "reportId" to newReport.reportId,
                    "stationId" to (newReport.stationId?.toString() ?: ""),
                    "organizationId" to (newReport.organizationId?.toString() ?: "")
                )
            )
        )
    }

    suspend fun auditThreatAppeared(
        threat: SimThreatSignal,
        report: SimTrustReport
    ) {

        // A penalty of 60 or more is CRITICAL, so 60 maps to CRITICAL and 59 to WARNING. The
        // threat's own severity goes into the metadata but has no effect on this choice.
        val severity = if (threat.penalty >= 60)
            SecuritySeverity.CRITICAL
        else
            SecuritySeverity.WARNING

        auditLogger.log(
            SecurityEvent(
                type = "SIM_THREAT_DETECTED",
                severity = severity,
                metadata = mapOf(
                    "threatCode" to threat.code,
                    "threatName" to threat.name,
                    "severity" to threat.severity.name,
                    "penalty" to threat.penalty.toString(),
                    "reportId" to report.reportId,
                    "stationId" to (report.stationId?.toString() ?: ""),
                    "organizationId" to (report.organizationId?.toString() ?: "")
                )
            )
        )
    }

    suspend fun auditThreatDisappeared(
        threat: SimThreatSignal,
        report: SimTrustReport
    ) {

        // A resolved threat always logs at INFO. Unlike the appeared event, its metadata leaves
        // out penalty, severity and organizationId.
        auditLogger.log(
            SecurityEvent(
                type = "SIM_THREAT_RESOLVED",
                severity = SecuritySeverity.INFO,
                metadata = mapOf(
                    "threatCode" to threat.code,
                    "threatName" to threat.name,
                    "reportId" to report.reportId,
                    "stationId" to (report.stationId?.toString() ?: "")
                )
            )
        )
    }

    suspend fun auditCertificationChanged(
        simId: String,
        oldStatus: SimCertificationStatus,
        newStatus: SimCertificationStatus
    ) {

        // A new status of REVOKED or NOT_CERTIFIED gives CRITICAL, and any other new status gives
        // HIGH. Nothing checks that oldStatus differs from newStatus, so the caller decides
        // whether a change happened.
        val severity = if (
            newStatus == SimCertificationStatus.REVOKED ||
            newStatus == SimCertificationStatus.NOT_CERTIFIED
        )
            SecuritySeverity.CRITICAL
        else
            SecuritySeverity.HIGH

        auditLogger.log(
            SecurityEvent(
                type = "SIM_CERTIFICATION_CHANGED",
                severity = severity,
                metadata = mapOf(
                    "simId" to simId,
                    "oldStatus" to oldStatus.name,
                    "newStatus" to newStatus.name
                )
            )
        )
    }

    suspend fun auditSwapDetected(
        simId: String,
        oldIccid: String?,
        newIccid: String?
    ) {

        // Only the last four characters of each ICCID are kept, behind asterisks. An ICCID ending
        // in 1234 is logged as ****1234, a value shorter than four characters is kept whole after
        // the asterisks, and null becomes "unknown".
        auditLogger.log(
            SecurityEvent(
                type = "SIM_SWAP_DETECTED",
                severity = SecuritySeverity.CRITICAL,
                metadata = mapOf(
                    "simId" to simId,
                    "oldIccid" to (oldIccid?.takeLast(4)?.let { "****$it" } ?: "unknown"),
                    "newIccid" to (newIccid?.takeLast(4)?.let { "****$it" } ?: "unknown")
                )
            )
        )
    }
}
