/*
 * Defines the Room ussd_flow_configs table, which stores USSD steps as JSON text with an update
 * time.
 */
package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * At most one config row can exist for each pair of network_profile_id and transaction_type.
 */
@Entity(
    tableName = "ussd_flow_configs",
    indices = [Index(value = ["network_profile_id", "transaction_type"], unique = true)]
)
data class UssdFlowConfigEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "network_profile_id")
    val networkProfileId: Long,
    @ColumnInfo(name = "transaction_type")
    val transactionType: String,
    val stepsJson: String,
    val updatedAt: Long
)
