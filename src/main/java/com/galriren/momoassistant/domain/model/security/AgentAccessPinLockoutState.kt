/*
 * Pairs a count of failed agent access PIN attempts with a lock expiry time in milliseconds.
 */
package com.galriren.momoassistant.domain.model.security

data class AgentAccessPinLockoutState(
    val failedAttempts: Int,
    val lockedUntilMillis: Long
)
