/*
 * Stores permission strings granted to a user id. get reads the current set once, while observe
 * streams it. delete removes one (user, permission) pair and deleteAll clears the user's whole
 * set.
 */
package com.galriren.momoassistant.data.local.dao.security

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galriren.momoassistant.data.local.entity.security.AgentPermissionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AgentPermissionDao {

    @Query("SELECT * FROM agent_permissions WHERE userId = :userId")
    suspend fun get(userId: Long): List<AgentPermissionEntity>

    /**
     * Not suspend: Room runs the query when the Flow is collected and re-runs it after each write
     * to agent_permissions, including those made through insert and delete.
     */
    @Query("SELECT * FROM agent_permissions WHERE userId = :userId")
    fun observe(userId: Long): Flow<List<AgentPermissionEntity>>

    /**
     * REPLACE drops any row whose key clashes before inserting, so granting an existing permission
     * again does not throw.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: AgentPermissionEntity)

    @Query("DELETE FROM agent_permissions WHERE userId = :userId AND permission = :permission")
    suspend fun delete(userId: Long, permission: String)

    @Query("DELETE FROM agent_permissions WHERE userId = :userId")
    suspend fun deleteAll(userId: Long)
}
