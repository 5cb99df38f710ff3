/*
 * Room row recording an execution job's dial time and observed result, keyed by job id.
 */
package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The properties jobId and detail map to the columns executionJobId and executionDetail.
 */
@Entity(tableName = "processed_execution_jobs")
data class ProcessedExecutionJobEntity(
    @PrimaryKey @ColumnInfo(name = "executionJobId") val jobId: String,
    val dialedAtMillis: Long,
    val outcome: String?,
    @ColumnInfo(name = "executionDetail")
    val detail: String?,
    val observedRecipientName: String?,
)
