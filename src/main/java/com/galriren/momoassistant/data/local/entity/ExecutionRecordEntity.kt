package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "execution_records",
    indices = [
        Index(value = ["reference", "executedAt"]),
        Index(value = ["reference"])
    ]
)
/**
 * timestampMillis is stored in the column executedAt, so SQL in queries must use executedAt rather
 * than the property name.
 */
data class ExecutionRecordEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val simId: String,
    val type: String,
    val amount: Double,
    val reference: String,
    @ColumnInfo(name = "executedAt")
    val timestampMillis: Long
)
