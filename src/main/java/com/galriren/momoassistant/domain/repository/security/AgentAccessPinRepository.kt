/*
 * Declares per-user storage of an access PIN hash with its salt, plus lockout state held as a
 * failed-attempt count and a locked-until time in milliseconds.
 */
package com.galriren.momoassistant.domain.repository.security

import com.galriren.momoassistant.domain.model.security.AgentAccessPinLockoutState
import com.galriren.momoassistant.domain.model.security.AgentAccessPinStatus

/**
 * Contract for per-agent (user) PIN persistence plus lockout state.
 */
interface AgentAccessPinRepository {
    suspend fun getStatus(userId: Long): AgentAccessPinStatus
    /**
     * The pair holds the hash first and the salt second, the same order save takes them, and
     * callers must handle a null result.
     */
    suspend fun getHashAndSalt(userId: Long): Pair<ByteArray, ByteArray>?
    suspend fun getLockoutState(userId: Long): AgentAccessPinLockoutState
    suspend fun save(userId: Long, pinHash: ByteArray, salt: ByteArray)
    suspend fun setLockoutState(userId: Long, failedAttempts: Int, lockedUntilMillis: Long)
    suspend fun clear(userId: Long)
}
