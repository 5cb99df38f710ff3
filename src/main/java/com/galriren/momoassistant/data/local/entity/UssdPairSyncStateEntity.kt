package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Keyed by country and operatorLabel, so each operator of a country keeps its own row.
 */
@Entity(tableName = "ussd_pair_sync_state", primaryKeys = ["country", "operator_label"])
data class UssdPairSyncStateEntity(
    val country: String,
    @ColumnInfo(name = "operator_label")
    val operatorLabel: String,
    val status: String,
    val lastSyncedAt: Long
)
