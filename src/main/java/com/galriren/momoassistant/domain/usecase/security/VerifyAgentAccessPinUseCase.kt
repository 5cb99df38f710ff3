package com.galriren.momoassistant.domain.usecase.security

import com.galriren.momoassistant.core.security.AgentPinHasher
import com.galriren.momoassistant.core.security.SecurePinEraser
import com.galriren.momoassistant.domain.model.security.ProductionSecurityLockGate
import com.galriren.momoassistant.domain.model.security.SecurityLockGate
import com.galriren.momoassistant.domain.model.security.VerifyAgentAccessPinResult
import com.galriren.momoassistant.domain.repository.security.AgentAccessPinRepository

/**
 * Escalating per-account lockout + SECURITY LOCK freeze.
 *
 * Ladder (failedAttempts -> lock duration):
 *   1..4  -> no lockout
 *   5     -> 30s
 *   6     -> 2 min
 *   7     -> 10 min
 *   8     -> 30 min
 *   9+    -> 60 min (sustained)
 *
 * SECURITY LOCK: hard freeze after [SECURITY_LOCK_THRESHOLD] failed attempts while
 * [SecurityLockGate.isEnabled] reports true.
 *
 * Persistence is delegated to [AgentAccessPinRepository].
 * On [VerifyAgentAccessPinResult.Success] the counter is reset to zero.
 * The caller-supplied [pin] array is wiped in a finally block after hashing completes or on any
 * early return.
 *
 * @property securityLockGate Decides whether the SECURITY LOCK freeze applies.
 *   Defaults to [ProductionSecurityLockGate].
 * @property accessPinLockoutAuditUseCase Optional—records ladder escalation and device-level
 *   SECURITY LOCK events.
 */
open class VerifyAgentAccessPinUseCase(
    private val agentAccessPinRepository: AgentAccessPinRepository,
    private val securityLockGate: SecurityLockGate = ProductionSecurityLockGate,
    private val accessPinLockoutAuditUseCase: AccessPinLockoutAuditUseCase? = null,
) {

    companion object {
        private const val MAX_LADDER_TIER = 9

        const val MAX_FAILED_ATTEMPTS = 5

        const val LOCKOUT_DURATION_MILLIS = 30_000L

        /**
         * SECURITY LOCK threshold.
         * After this many failed PIN attempts the account is frozen when the gate is enabled.
         */
        const val SECURITY_LOCK_THRESHOLD = 10

        private val LOCKOUT_LADDER: Map<Int, Long> = mapOf(
            5 to 30_000L,
            6 to 2 * 60_000L,
            7 to 10 * 60_000L,
            8 to 30 * 60_000L,
            9 to 60 * 60_000L,
        )

        private const val MIN_LOCKOUT_ATTEMPTS = 5
    }

    open suspend operator fun invoke(userId: Long, pin: CharArray): VerifyAgentAccessPinResult {
        return try {
            val lockout = agentAccessPinRepository.getLockoutState(userId)
            val now = System.currentTimeMillis()
            // SECURITY LOCK is checked before the temporal lockout window: once the stored
            // failure count has reached [SECURITY_LOCK_THRESHOLD] and the gate is enabled,
            // return SecurityLocked without fetching or checking the hash.
            if (lockout.failedAttempts >= SECURITY_LOCK_THRESHOLD && securityLockGate.isEnabled()) {
                return VerifyAgentAccessPinResult.SecurityLocked
            }
            if (lockout.lockedUntilMillis > now) {
                val remaining = lockout.lockedUntilMillis - now
                return VerifyAgentAccessPinResult.Locked(remainingMillis = remaining)
            }
            val (storedHash, storedSalt) = agentAccessPinRepository.getHashAndSalt(userId)
                ?: return VerifyAgentAccessPinResult.NotConfigured
            if (AgentPinHasher.matches(pin, storedSalt, storedHash)) {
                if (lockout.failedAttempts > 0) {
                    // The write is skipped when the counter is already zero, so repeated successes
                    // cost no storage update.
                    agentAccessPinRepository.setLockoutState(userId, 0, 0L)
                }
                return VerifyAgentAccessPinResult.Success
            }
            val attempts = lockout.failedAttempts + 1
            // Check SECURITY LOCK BEFORE temporal lockout—at SECURITY_LOCK_THRESHOLD the device
            // freezes immediately, not after a 1-hour cooldown from the tier-9 window.
            if (attempts >= SECURITY_LOCK_THRESHOLD && securityLockGate.isEnabled()) {
                // The stored window is kept as it is rather than extended, because on the next
                // call the threshold check runs before the window check and returns SecurityLocked
                // either way.
                agentAccessPinRepository.setLockoutState(userId, attempts, lockout.lockedUntilMillis)
                auditBestEffort { accessPinLockoutAuditUseCase?.auditDeviceSecurityLocked(userId, attempts) }
                return VerifyAgentAccessPinResult.SecurityLocked
            }
            val durationMs = durationForAttempts(attempts)
            // Zero marks "no window": the check above treats it as unlocked because now is always
            // greater.
            val lockedUntil = if (durationMs > 0L) now + durationMs else 0L
            agentAccessPinRepository.setLockoutState(userId, attempts, lockedUntil)
            // Escalation is audited only for counts 5..9. From 10 up with the gate disabled, the
            // 60-minute lock still applies but no event is recorded.
            if (attempts in MIN_LOCKOUT_ATTEMPTS until SECURITY_LOCK_THRESHOLD) {
                auditBestEffort {
                    accessPinLockoutAuditUseCase?.auditLockoutEscalated(userId, attempts, durationMs)
                }
            }
            if (lockedUntil > 0L) {
                // Because lockedUntil is now + durationMs, the remaining time on a fresh lock is
                // the full tier duration, e.g. 120,000 ms at six failures.
                return VerifyAgentAccessPinResult.Locked(remainingMillis = durationMs)
            }
            VerifyAgentAccessPinResult.InvalidPin
        } finally {
            // Wipe the caller-supplied PIN buffer unconditionally once we are done with it
            // (after hashing/readback on the normal path, or immediately on any early return).
            SecurePinEraser.wipe(pin)
        }
    }

    /**
     * Audit failures are swallowed so the lockout already written is still returned to the caller.
     */
    private suspend fun auditBestEffort(block: suspend () -> Unit) {
        try {
            block()
        } catch (_: Exception) {
            // Best-effort audit only; lockout enforcement must not fail.
        }
    }

    private fun durationForAttempts(attempts: Int): Long {
        // Counts above 9 share the 60-minute tier, e.g. 12 failures with the gate disabled gives
        // 3,600,000 ms. Counts 1..4 have no ladder entry and give 0L, meaning no lockout.
        val tier = attempts.coerceAtMost(MAX_LADDER_TIER)
        return LOCKOUT_LADDER[tier] ?: 0L
    }
}
