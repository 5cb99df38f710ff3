/*
 * Lists the possible outcomes of an agent-access PIN check as a sealed set, so callers can branch
 * over all of them exhaustively.
 */
package com.galriren.momoassistant.domain.model.security

/**
 * Result of verifying the agent-access PIN.
 */
sealed interface VerifyAgentAccessPinResult {
    data object Success : VerifyAgentAccessPinResult
    data object InvalidPin : VerifyAgentAccessPinResult
    /**
     * Only this outcome carries data: the lockout time left, in milliseconds.
     */
    data class Locked(val remainingMillis: Long) : VerifyAgentAccessPinResult
    data object SecurityLocked : VerifyAgentAccessPinResult
    data object NotConfigured : VerifyAgentAccessPinResult
}
