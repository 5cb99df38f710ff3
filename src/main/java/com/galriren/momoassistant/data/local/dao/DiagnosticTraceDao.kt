/*
 * Room access for diagnostic_traces, written by RoomDiagnosticTraceStore. Reads either group rows
 * by trace, job or execution session in sequence order, or return the newest rows overall or per
 * source. Old rows are removed by recorded time.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galriren.momoassistant.data.local.entity.DiagnosticTraceEntity

@Dao
interface DiagnosticTraceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: DiagnosticTraceEntity): Long

    /**
     * sequence_index comes from the checkpoint id, and many rows may share index 0; their order
     * within a tie is unspecified.
     */
    @Query("SELECT * FROM diagnostic_traces WHERE trace_id = :traceId ORDER BY sequence_index ASC")
    suspend fun getByTraceId(traceId: String): List<DiagnosticTraceEntity>

    @Query("SELECT * FROM diagnostic_traces WHERE job_id = :jobId ORDER BY sequence_index ASC")
    suspend fun getByJobId(jobId: String): List<DiagnosticTraceEntity>

    @Query("SELECT * FROM diagnostic_traces WHERE execution_session_id = :sessionId ORDER BY sequence_index ASC")
    suspend fun getByExecutionSessionId(sessionId: String): List<DiagnosticTraceEntity>

    /**
     * Newest first; limit caps the row count.
     */
    @Query("SELECT * FROM diagnostic_traces ORDER BY recorded_at DESC LIMIT :limit")
    suspend fun getRecent(limit: Int): List<DiagnosticTraceEntity>

    @Query("SELECT * FROM diagnostic_traces WHERE source = :source ORDER BY recorded_at DESC LIMIT :limit")
    suspend fun getBySource(source: String, limit: Int): List<DiagnosticTraceEntity>

    /**
     * Strictly less than: a row recorded exactly at before is kept. before is epoch milliseconds,
     * like recorded_at.
     */
    @Query("DELETE FROM diagnostic_traces WHERE recorded_at < :before")
    suspend fun pruneOlderThan(before: Long)
}
