package com.galriren.momoassistant.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by country alone, so each country keeps one row whatever its operatorLabel.
 */
@Entity(tableName = "ussd_pair_sync_state")
data class UssdPairSyncStateEntity(
    @PrimaryKey val country: String,
    val operatorLabel: String,
    val status: String,
    val lastSyncedAt: Long
)
