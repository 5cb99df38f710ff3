/*
 * Turns the difference between two device trust reports into security audit events, and also
 * records blocked executions. auditTrustChanged compares an optional previous report with the new
 * one, logs a level change first and then each newly active threat. auditExecutionBlocked logs one
 * critical event per call. Every event goes through the injected audit logger, in the order it is
 * built.
 */
package com.galriren.momoassistant.domain.usecase.security

import com.galriren.momoassistant.core.security.audit.SecurityAuditLogger
import com.galriren.momoassistant.core.security.audit.SecurityEvent
import com.galriren.momoassistant.core.security.audit.SecuritySeverity
import com.galriren.momoassistant.core.security.policy.RuntimeBlockReason
import com.galriren.momoassistant.core.security.trust.DeviceTrustReport

class DeviceTrustAuditUseCase(private val auditLogger: SecurityAuditLogger) {
    suspend fun auditTrustChanged(oldReport: DeviceTrustReport?, newReport: DeviceTrustReport) {
        // A null old report counts as a change, so the first report always logs
        // TRUST_LEVEL_CHANGED with UNKNOWN as its old values.
        if (oldReport?.level != newReport.level) {
            val event = SecurityEvent(
                type = "TRUST_LEVEL_CHANGED",
                severity = SecuritySeverity.HIGH,
                metadata = mapOf(
                    "oldLevel" to (oldReport?.level?.name ?: "UNKNOWN"),
                    "newLevel" to newReport.level.name,
                    "oldScore" to (oldReport?.score?.toString() ?: "UNKNOWN"),
                    "newScore" to newReport.score.toString(),
                    "reportId" to newReport.reportId,
                ),
            )
            auditLogger.log(event)
        }
        val oldThreats = oldReport?.activeThreats?.toSet() ?: emptySet()
        val newThreats = newReport.activeThreats.toSet()
        // Only threats missing from the old report are logged, so a threat that stays active is
        // not logged again, and toSet collapses duplicates.
        for (newThreat in newThreats - oldThreats) {
            // A penalty of 60 or more is CRITICAL, so 60 gives CRITICAL and 59 gives WARNING.
            val event = SecurityEvent(
                type = "THREAT_DETECTED",
                severity = if (newThreat.penalty >= 60) SecuritySeverity.CRITICAL else SecuritySeverity.WARNING,
                metadata = mapOf(
                    "threatCode" to newThreat.code,
                    "threatName" to newThreat.name,
                    "severity" to newThreat.severity.name,
                    "penalty" to newThreat.penalty.toString(),
                    "reportId" to newReport.reportId,
                ),
            )
            auditLogger.log(event)
        }
    }

    suspend fun auditExecutionBlocked(reason: RuntimeBlockReason, details: String) {
        val event = SecurityEvent(
            type = "EXECUTION_BLOCKED",
            severity = SecuritySeverity.CRITICAL,
            metadata = mapOf("reason" to reason.name, "details" to details),
        )
        auditLogger.log(event)
    }
}
