/*
 * Room row storing the last sequence number issued for one organization code and date key.
 */
package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The primary key is the pair organization_id and date_key, so each organization code has one
 * counter per date key.
 */
@Entity(tableName = "reference_sequences", primaryKeys = ["organization_id", "date_key"])
data class ReferenceSequenceEntity(
    @ColumnInfo(name = "organization_id")
    val organizationCode: String,
    @ColumnInfo(name = "date_key")
    val dateKey: String,
    @ColumnInfo(name = "last_seq")
    val lastSequence: Int
)
