/*
 * Defines the Room users table, with one row per user of an organization.
 */
package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * An email can appear only once per organization, but SQLite lets several rows hold a null email.
 */
@Entity(
    tableName = "users",
    indices = [Index(value = ["organization_id", "email"], unique = true)]
)
data class UserEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "organization_id")
    val organizationId: Long,
    val stationId: Long? = null,
    val displayName: String,
    val phoneNumber: String?,
    val role: String,
    val email: String?,
    val uuid: String = "",
    val createdAt: Long
)
