package com.galriren.momoassistant.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The simId+status index serves queries that filter by SIM first, then status.
 */
@Entity(
    tableName = "funds_reservations",
    indices = [
        Index(value = ["simId", "status"]),
        Index(value = ["transactionId"]),
        Index(value = ["reference"])
    ]
)
/**
 * Leaving id at 0 lets Room assign the key on insert. status is free text, so nothing in the
 * schema limits its values.
 */
data class FundsReservationEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val reference: String,
    val transactionId: Long?,
    val simId: String,
    val amount: Double,
    val status: String,
    val createdAtMillis: Long,
    val resolvedAtMillis: Long?
)
