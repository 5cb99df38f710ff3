/*
 * Defines the Room table of incoming transfers read from SMS, holding the sender, amount, balance
 * after and timestamps.
 */
package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Because smsReference is unique, each SMS reference is stored once and a second insert of it
 * conflicts.
 */
@Entity(
    tableName = "incoming_transfer_events",
    indices = [Index(value = ["smsReference"], unique = true)]
)
/**
 * smsTimestampMillis is stored as eventTimestamp, and emittedToHustlerPayAt stays null until it is
 * set.
 */
data class IncomingTransferEventEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val amount: Double,
    val currencyLabel: String,
    val senderName: String,
    val senderPhone: String?,
    val balanceAfter: Double?,
    val smsReference: String,
    @ColumnInfo(name = "eventTimestamp")
    val smsTimestampMillis: Long,
    val detectedAt: Long,
    val emittedToHustlerPayAt: Long?
)
