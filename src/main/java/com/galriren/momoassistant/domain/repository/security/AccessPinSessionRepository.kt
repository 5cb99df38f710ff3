package com.galriren.momoassistant.domain.repository.security

import kotlinx.coroutines.flow.StateFlow

/**
 * Tracks whether the user has entered the correct access PIN in the current session.
 */
interface AccessPinSessionRepository {
    /**
     * A StateFlow, so a new collector first receives the current value.
     */
    val verified: StateFlow<Boolean>
    suspend fun markVerified()
    suspend fun reset()
}
