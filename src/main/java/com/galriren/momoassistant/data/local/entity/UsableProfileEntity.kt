package com.galriren.momoassistant.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Row shape read back as UsableProfileCandidate: a network profile id with its country and
 * default flag.
 */
@Entity(tableName = "usable_profiles")
data class UsableProfileEntity(
    @PrimaryKey val id: Long,
    val country: String,
    val isDefault: Boolean
)
