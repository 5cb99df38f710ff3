package com.galriren.momoassistant.data.local.entity

import androidx.room.Entity

/**
 * The composite key keeps one lastSequence counter per organizationCode and dateKey pair.
 */
@Entity(tableName = "reference_sequences", primaryKeys = ["organizationCode", "dateKey"])
data class ReferenceSequenceEntity(
    val organizationCode: String,
    val dateKey: String,
    val lastSequence: Int
)
