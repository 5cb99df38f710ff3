/*
 * Stores one agent access PIN record per user id through the DAO. The record holds the hash and
 * salt written by save, plus the failed-attempt count and lock-until time used for lockout. Every
 * read goes through dao.get, so status, hash and lockout all come from the same row, and clear
 * removes that row.
 */
package com.galriren.momoassistant.data.repository.security

import com.galriren.momoassistant.data.local.dao.security.AgentAccessPinDao
import com.galriren.momoassistant.data.local.entity.security.AgentAccessPinEntity
import com.galriren.momoassistant.domain.model.security.AgentAccessPinLockoutState
import com.galriren.momoassistant.domain.model.security.AgentAccessPinStatus
import com.galriren.momoassistant.domain.repository.security.AgentAccessPinRepository

internal class AgentAccessPinRepositoryImpl(
 private val dao: AgentAccessPinDao,
) : AgentAccessPinRepository {

 /**
  * CONFIGURED depends only on a row existing, not on what it contains.
  */
 override suspend fun getStatus(userId: Long): AgentAccessPinStatus = if (dao.get(userId) != null) {
  AgentAccessPinStatus.CONFIGURED
 } else {
  AgentAccessPinStatus.NOT_CONFIGURED
 }

 /**
  * Stores the current wall-clock time alongside the hash and salt.
  */
 override suspend fun save(userId: Long, pinHash: ByteArray, salt: ByteArray) {
  dao.save(
   AgentAccessPinEntity(userId, pinHash, salt, System.currentTimeMillis()),
  )
 }

 /**
  * Returns the stored PIN hash and salt, or null when no PIN is configured.
  */
 override suspend fun getHashAndSalt(userId: Long): Pair<ByteArray, ByteArray>? {
  val entity = dao.get(userId) ?: return null
  return entity.pinHash to entity.salt
 }

 override suspend fun clear(userId: Long) {
  dao.delete(userId)
 }

 override suspend fun getLockoutState(userId: Long): AgentAccessPinLockoutState {
  val entity = dao.get(userId)
  // With no row, this reports 0 failed attempts and a lockedUntil of 0.
  return AgentAccessPinLockoutState(
   entity?.failedAttempts ?: 0,
   entity?.lockedUntil ?: 0L,
  )
 }

 override suspend fun setLockoutState(
  userId: Long,
  failedAttempts: Int,
  lockedUntilMillis: Long,
 ) {
  dao.updateLockoutState(userId, failedAttempts, lockedUntilMillis)
 }
}
