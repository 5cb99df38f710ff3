/*
 * Declares per-user permission sets that can be read once or observed as a Flow, and changed one
 * permission at a time or replaced whole.
 */
package com.galriren.momoassistant.domain.repository.security

import com.galriren.momoassistant.domain.model.security.AgentPermission
import kotlinx.coroutines.flow.Flow

/**
 * Stores the permissions granted to a user, keyed by userId.
 */
interface AgentPermissionRepository {
    fun observe(userId: Long): Flow<Set<AgentPermission>>
    suspend fun get(userId: Long): Set<AgentPermission>
    suspend fun grant(userId: Long, permission: AgentPermission)
    suspend fun revoke(userId: Long, permission: AgentPermission)
    /**
     * Replaces the user's permissions with a whole set in one call, unlike grant and revoke, which
     * each change a single permission.
     */
    suspend fun replaceAll(userId: Long, permissions: Set<AgentPermission>)
}
