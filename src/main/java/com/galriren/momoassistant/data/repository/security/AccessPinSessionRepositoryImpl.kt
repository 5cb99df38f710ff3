/*
 * Keeps an in-memory, observable verified flag that markVerified sets and reset clears, with
 * verified exposing it read-only.
 */
package com.galriren.momoassistant.data.repository.security

import com.galriren.momoassistant.domain.repository.security.AccessPinSessionRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * In-memory verification session.
 */
internal class AccessPinSessionRepositoryImpl : AccessPinSessionRepository {
 /**
  * Starts false, so a new instance counts as unverified until markVerified runs.
  */
 private val _verified = MutableStateFlow(value = false)
 override val verified: StateFlow<Boolean> = _verified.asStateFlow()

 override suspend fun markVerified() {
  _verified.value = true
 }

 override suspend fun reset() {
  _verified.value = false
 }
}
