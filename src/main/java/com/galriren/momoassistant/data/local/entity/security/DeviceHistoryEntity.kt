package com.galriren.momoassistant.data.local.entity.security

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign one. The timestamp is taken when the object is built, not when it is
 * inserted.
 */
@Entity(tableName = "device_history")
data class DeviceHistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val deviceIdentifier: String,
    val previousStatus: String,
    val newStatus: String,
    val reason: String,
    val actor: String = "SYSTEM",
    @ColumnInfo(name = "createdAt")
    val timestamp: Long = System.currentTimeMillis()
)
