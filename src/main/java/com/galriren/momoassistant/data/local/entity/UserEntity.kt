package com.galriren.momoassistant.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Unique per organization and email, but SQLite treats NULLs as distinct, so many users without
 * email may share an organization.
 */
@Entity(
    tableName = "users",
    indices = [Index(value = ["organizationId", "email"], unique = true)]
)
data class UserEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val organizationId: Long,
    val stationId: Long? = null,
    val displayName: String,
    val phoneNumber: String?,
    val role: String,
    val email: String?,
    val uuid: String = "",
    val createdAt: Long
)
