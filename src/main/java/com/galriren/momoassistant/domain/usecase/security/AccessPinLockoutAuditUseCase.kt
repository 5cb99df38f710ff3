package com.galriren.momoassistant.domain.usecase.security

import com.galriren.momoassistant.core.security.audit.SecurityAuditLogger
import com.galriren.momoassistant.core.security.audit.SecurityEvent
import com.galriren.momoassistant.core.security.audit.SecuritySeverity
import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore
import com.galriren.momoassistant.runtime.platform.PlatformApiClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Records access PIN and lockout security audit events locally and, for
 * ACCESS_PIN_CHANGED and DEVICE_SECURITY_LOCKED, also reports them to the
 * platform server.
 *
 * The local audit is written first. The server report is best-effort: any
 * exception it throws is swallowed.
 *
 * If platformApiClient/platformSessionStore are absent, or there is no access
 * token, the server report is skipped.
 */
open class AccessPinLockoutAuditUseCase(
    private val auditLogger: SecurityAuditLogger,
    private val platformApiClient: PlatformApiClient? = null,
    private val platformSessionStore: PlatformSessionStore? = null,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * userId goes only into local metadata; the server report never receives it.
     */
    open suspend fun auditAccessPinChanged(userId: Long) {
        auditLogger.log(
            SecurityEvent(
                type = EVENT_TYPE_ACCESS_PIN_CHANGED,
                severity = SecuritySeverity.INFO,
                metadata = mapOf("userId" to userId.toString())
            )
        )
        // Runs only after the local log call returns. If that call throws, no server report is
        // attempted.
        reportBestEffort(
            eventType = EVENT_TYPE_ACCESS_PIN_CHANGED,
            attemptsAtLockout = null
        )
    }

    open suspend fun auditDeviceSecurityLocked(userId: Long, failedAttempts: Int) {
        auditLogger.log(
            SecurityEvent(
                type = EVENT_TYPE_DEVICE_SECURITY_LOCKED,
                severity = SecuritySeverity.CRITICAL,
                metadata = mapOf(
                    "userId" to userId.toString(),
                    "failedAttempts" to failedAttempts.toString()
                )
            )
        )
        // failedAttempts is sent as attemptsAtLockout, while a PIN change sends null.
        reportBestEffort(
            eventType = EVENT_TYPE_DEVICE_SECURITY_LOCKED,
            attemptsAtLockout = failedAttempts
        )
    }

    open suspend fun auditLockoutEscalated(
        userId: Long,
        failedAttempts: Int,
        lockoutDurationMillis: Long
    ) {
        auditLogger.log(
            SecurityEvent(
                type = "ACCESS_PIN_LOCKOUT_ESCALATED",
                severity = SecuritySeverity.WARNING,
                metadata = mapOf(
                    "userId" to userId.toString(),
                    "failedAttempts" to failedAttempts.toString(),
                    "lockoutDurationMillis" to lockoutDurationMillis.toString()
                )
            )
        )
        // Escalation is only recorded locally; it is not reported to the server.
    }

    private suspend fun reportBestEffort(eventType: String, attemptsAtLockout: Int?) {
        val client = platformApiClient ?: return
        // A missing session store and a missing token both skip the report silently.
        val accessToken = platformSessionStore?.getAccessToken() ?: return
        // Any server failure is swallowed; the local audit has already been recorded.
        try {
            // Only the network call moves to ioDispatcher, and the try wraps withContext, so a
            // failure from either is dropped.
            withContext(ioDispatcher) {
                client.reportSecurityEvent(
                    accessToken = accessToken,
                    eventType = eventType,
                    attemptsAtLockout = attemptsAtLockout
                )
            }
        } catch (_: Exception) {
            // Best-effort: failures are ignored.
        }
    }

    /**
     * These same strings serve as the local event type and the server eventType, so the two
     * records match.
     */
    private companion object {
        const val EVENT_TYPE_ACCESS_PIN_CHANGED = "ACCESS_PIN_CHANGED"
        const val EVENT_TYPE_DEVICE_SECURITY_LOCKED = "DEVICE_SECURITY_LOCKED"
    }
}
