package com.galriren.momoassistant.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Persists structured diagnostic trace checkpoints.
 *
 * [payloadJson] stores an optional JSON-serialized payload for extra context.
 * [source] identifies the subsystem that recorded the checkpoint.
 */
@Entity(
    tableName = "diagnostic_traces",
    indices = [
        Index("traceId"),
        Index("jobId"),
        Index("timestampMillis"),
        Index("checkpointId")
    ]
)
/**
 * traceId and jobId are nullable, so a checkpoint can be stored outside any trace or job. An id of
 * 0 lets Room assign the key on insert.
 */
data class DiagnosticTraceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val checkpointId: String,
    val checkpointOrder: Int,
    val source: String,
    val traceId: String?,
    val jobId: String?,
    val executionSessionId: String?,
    val status: String,
    val durationMs: Long?,
    val payloadJson: String?,
    val timestampMillis: Long,
    val createdAt: Long
)
