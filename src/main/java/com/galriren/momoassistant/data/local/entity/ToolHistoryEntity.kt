/*
 * Room row recording one tool result: the tool id, a summary, the result text, an optional
 * currency code and a creation time.
 */
package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "tool_history",
    indices = [Index("tool_id")]
)
/**
 * createdAt is stored in a column named timestamp, so SQL must use that name.
 */
data class ToolHistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "tool_id") val toolId: String,
    val summary: String,
    val result: String,
    @ColumnInfo(name = "currency_code") val currencyCode: String?,
    @ColumnInfo(name = "timestamp") val createdAt: Long
)
