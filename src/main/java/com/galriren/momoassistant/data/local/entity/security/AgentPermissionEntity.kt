/*
 * Stores granted permissions as one row per user and permission string. The composite primary key
 * rejects duplicate grants, and a user's rows are deleted along with that user.
 */
package com.galriren.momoassistant.data.local.entity.security

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import com.galriren.momoassistant.data.local.entity.UserEntity

@Entity(
    tableName = "agent_permissions",
    primaryKeys = ["userId", "permission"],
    foreignKeys = [ForeignKey(
        entity = UserEntity::class, parentColumns = ["id"], childColumns = ["userId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("userId")]
)
data class AgentPermissionEntity(val userId: Long, val permission: String)
