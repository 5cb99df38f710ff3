/*
 * Room row describing a device by code, name, Android and app versions, status, heartbeat time and
 * trust fields.
 */
package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id is not generated, so the caller chooses it; unless given, trustScore starts at 100 and
 * lifecycleStatus at APPROVED.
 */
@Entity(tableName = "runtime_device")
data class RuntimeDeviceEntity(
    @PrimaryKey val id: Long,
    val deviceCode: String,
    val deviceName: String,
    val androidVersion: String,
    val appVersion: String,
    val status: String,
    val registeredAt: Long?,
    @ColumnInfo(name = "last_heartbeat")
    val lastHeartbeatAt: Long?,
    val trustLevel: String? = null,
    val trustScore: Int = 100,
    val lifecycleStatus: String = "APPROVED"
)
