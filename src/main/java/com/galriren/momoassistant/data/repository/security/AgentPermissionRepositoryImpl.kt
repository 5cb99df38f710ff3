/*
 * Converts a user's agent permissions between enum values and DAO rows, which hold each permission
 * by its enum name. Both the one-shot read and the flow turn rows back into a set, so duplicate
 * rows collapse into one entry.
 */
package com.galriren.momoassistant.data.repository.security

import com.galriren.momoassistant.data.local.dao.security.AgentPermissionDao
import com.galriren.momoassistant.data.local.entity.security.AgentPermissionEntity
import com.galriren.momoassistant.domain.model.security.AgentPermission
import com.galriren.momoassistant.domain.repository.security.AgentPermissionRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class AgentPermissionRepositoryImpl(
 private val dao: AgentPermissionDao,
) : AgentPermissionRepository {

 override fun observe(userId: Long): Flow<Set<AgentPermission>> = dao.observe(userId).map { it.mapNotNullToPermissions() }

 override suspend fun get(userId: Long): Set<AgentPermission> = dao.get(userId).mapNotNullToPermissions()

 override suspend fun grant(userId: Long, permission: AgentPermission) {
  dao.insert(
   AgentPermissionEntity(userId, permission.name),
  )
 }

 override suspend fun revoke(userId: Long, permission: AgentPermission) {
  dao.delete(userId, permission.name)
 }

 override suspend fun replaceAll(userId: Long, permissions: Set<AgentPermission>) {
  // Deletes every row first and then inserts each requested permission, so an empty set leaves the
  // user with no permissions.
  dao.deleteAll(userId)
  permissions.forEach { permission ->
   dao.insert(
    AgentPermissionEntity(userId, permission.name),
   )
  }
 }

 // Unknown permission names are skipped.
 private fun List<AgentPermissionEntity>.mapNotNullToPermissions(): Set<AgentPermission> = mapNotNull {
  // valueOf throws for a name that is not in the enum; runCatching turns that into null, so
  // mapNotNull drops the row.
  runCatching { AgentPermission.valueOf(it.permission) }.getOrNull()
 }.toSet()
}
