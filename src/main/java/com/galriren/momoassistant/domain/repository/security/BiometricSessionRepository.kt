/*
 * Declares a biometric session that is observed as a Flow, with suspend calls to record a
 * successful authentication, invalidate or clear the session, and read the invalidation flag
 * through consumeInvalidation.
 */
package com.galriren.momoassistant.domain.repository.security

import com.galriren.momoassistant.domain.model.security.BiometricSession
import kotlinx.coroutines.flow.Flow

interface BiometricSessionRepository {
    fun observeSession(): Flow<BiometricSession>
    suspend fun recordSuccessfulAuthentication()
    suspend fun invalidate()
    suspend fun clearSession()
    /** Returns whether the session had been invalidated. */
    suspend fun consumeInvalidation(): Boolean
}
