/*
 * Defines the Room ussd_flow_cache table, which stores one flow definition as JSON per string id,
 * with its version, status, checksum and last sync time.
 */
package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ussd_flow_cache")
data class UssdFlowCacheEntity(
    @PrimaryKey val id: String,
    val country: String,
    @ColumnInfo(name = "operator_label")
    val operatorLabel: String,
    val operation: String,
    val version: Int,
    val status: String,
    val definitionJson: String,
    val checksum: String,
    val lastSyncedAt: Long
)
