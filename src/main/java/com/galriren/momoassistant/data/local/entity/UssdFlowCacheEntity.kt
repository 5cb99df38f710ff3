package com.galriren.momoassistant.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The caller supplies the string id, so each id holds at most one cached row.
 */
@Entity(tableName = "ussd_flow_cache")
data class UssdFlowCacheEntity(
    @PrimaryKey val id: String,
    val country: String,
    val operatorLabel: String,
    val operation: String,
    val version: Int,
    val lifecycle: String,
    val definitionJson: String,
    val checksum: String,
    val syncedAt: Long
)
