/*
 * One audit event, which SecurityAuditLogger.log turns into a JSON record.
 */
package com.galriren.momoassistant.core.security.audit

data class SecurityEvent(
    val type: String,
    val severity: SecuritySeverity,
    val metadata: Map<String, String> = emptyMap(),
    val requestId: String? = null
)
