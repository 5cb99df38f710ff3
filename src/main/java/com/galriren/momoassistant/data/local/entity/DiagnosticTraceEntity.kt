package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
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
        Index("trace_id"),
        Index("job_id"),
        Index("recorded_at"),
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
    @ColumnInfo(name = "sequence_index")
    val sequenceIndex: Int,
    val source: String,
    @ColumnInfo(name = "trace_id")
    val traceId: String?,
    @ColumnInfo(name = "job_id")
    val jobId: String?,
    @ColumnInfo(name = "execution_session_id")
    val executionSessionId: String?,
    val status: String,
    val durationMs: Long?,
    val payloadJson: String?,
    @ColumnInfo(name = "recorded_at")
    val recordedAt: Long,
    val createdAt: Long
)
