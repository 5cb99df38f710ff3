package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by country alone, so each country keeps one row whatever its operatorLabel.
 */
@Entity(tableName = "ussd_pair_sync_state")
data class UssdPairSyncStateEntity(
    @PrimaryKey val country: String,
    @ColumnInfo(name = "operator_label")
    val operatorLabel: String,
    val status: String,
    val lastSyncedAt: Long
)
