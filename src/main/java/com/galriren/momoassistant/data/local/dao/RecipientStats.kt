/*
 * Room result row for a query that projects phoneNumber plus columns aliased total and lastDate,
 * mapped to useCount and lastUsedAt.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.ColumnInfo

data class RecipientStats(
    val phoneNumber: String,
    @ColumnInfo(name = "total")
    val useCount: Int,
    @ColumnInfo(name = "lastDate")
    val lastUsedAt: Long,
)
