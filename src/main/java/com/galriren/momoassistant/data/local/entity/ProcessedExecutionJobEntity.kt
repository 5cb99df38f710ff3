package com.galriren.momoassistant.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by jobId, so each job is stored at most once.
 */
@Entity(tableName = "processed_execution_jobs")
data class ProcessedExecutionJobEntity(
    @PrimaryKey val jobId: String,
    val dialedAtMillis: Long,
    val outcome: String?,
    val detail: String?,
    val observedRecipientName: String?,
)
