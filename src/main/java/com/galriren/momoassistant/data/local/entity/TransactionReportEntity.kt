/*
 * Defines the Room table transaction_reports, with one row per generated report: its reference,
 * organization, user, filters text and generated_at time.
 */
package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "transaction_reports")
data class TransactionReportEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val reference: String,
    val organizationId: Long,
    val userId: Long,
    val filtersUsed: String,
    @ColumnInfo(name = "generated_at")
    val generatedAt: Long
)
