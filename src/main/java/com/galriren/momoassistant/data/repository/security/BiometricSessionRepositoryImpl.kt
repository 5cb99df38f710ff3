/*
 * Publishes an in-memory biometric session to observers and keeps a separate one-shot invalidation
 * flag. A successful authentication sets an ACTIVE session with a fixed expiry, and clearSession
 * resets it to NONE. invalidate raises the flag, and consumeInvalidation reads and lowers it in
 * one atomic step.
 */
package com.galriren.momoassistant.data.repository.security

import com.galriren.momoassistant.domain.model.security.BiometricSession
import com.galriren.momoassistant.domain.model.security.BiometricSessionStatus
import com.galriren.momoassistant.domain.repository.security.BiometricSessionRepository
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * In-memory biometric session mirror.
 *
 * `invalidate()` / `consumeInvalidation()` use atomic operations so
 * concurrent callers cannot double-consume the same invalidation.
 */
internal class BiometricSessionRepositoryImpl : BiometricSessionRepository {

 private val _session = MutableStateFlow(EMPTY_SESSION)

 override fun observeSession(): Flow<BiometricSession> = _session.asStateFlow()

 override suspend fun recordSuccessfulAuthentication() {
  // Both fields use one timestamp: at now = 1,000 the session expires at 901,000, since the
  // duration is 900,000 ms.
  val now = System.currentTimeMillis()
  _session.value = BiometricSession(
   BiometricSessionStatus.ACTIVE,
   now,
   now + SESSION_MIRROR_DURATION_MILLIS,
  )
 }

 override suspend fun invalidate() {
  invalidated.set(true)
 }

 /**
  * Returns true only for the caller that flips the flag from true to false. Later calls return
  * false until invalidate or clearSession raises the flag again.
  */
 override suspend fun consumeInvalidation(): Boolean = invalidated.compareAndSet(true, false)

 override suspend fun clearSession() {
  _session.value = EMPTY_SESSION
  invalidated.set(true)
 }

 private companion object {
  val EMPTY_SESSION = BiometricSession(
   BiometricSessionStatus.NONE,
   0L,
   0L,
  )

  /**
   * UI mirror session duration.
   */
  const val SESSION_MIRROR_DURATION_MILLIS = 15 * 60 * 1_000L
 }

 /**
  * Starts true, so the first consumeInvalidation returns true even before any invalidate call.
  */
 private val invalidated: AtomicBoolean = AtomicBoolean(true)
}
