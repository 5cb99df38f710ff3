/*
 * Defines the Room table of funds reservations: an amount held against a SIM, with a status and an
 * optional link to a transaction.
 */
package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on reservation_reference makes Room refuse a second row with the same
 * reference, whichever conflict strategy the insert uses.
 */
@Entity(
    tableName = "funds_reservations",
    indices = [
        Index(value = ["sim_id", "status"]),
        Index(value = ["transaction_id"]),
        Index(value = ["reservation_reference"], unique = true)
    ]
)
/**
 * transactionId and resolvedAtMillis are nullable, so a reservation can be stored before it is
 * linked to a transaction or resolved.
 */
data class FundsReservationEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    @ColumnInfo(name = "reservation_reference")
    val reference: String,
    @ColumnInfo(name = "transaction_id")
    val transactionId: Long?,
    @ColumnInfo(name = "sim_id")
    val simId: String,
    val amount: Double,
    val status: String,
    @ColumnInfo(name = "reserved_at")
    val createdAtMillis: Long,
    @ColumnInfo(name = "resolved_at")
    val resolvedAtMillis: Long?
)
