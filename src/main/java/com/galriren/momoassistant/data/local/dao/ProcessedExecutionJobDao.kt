/*
 * Room access for processed_execution_jobs. insertIfAbsent keeps the first row for a conflicting
 * key and silently drops later inserts. updateOutcome then rewrites that row's outcome fields, so
 * it only has an effect after the row exists.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galriren.momoassistant.data.local.entity.ProcessedExecutionJobEntity

@Dao
interface ProcessedExecutionJobDao {
    @Query("SELECT * FROM processed_execution_jobs WHERE executionJobId = :jobId LIMIT 1")
    suspend fun findByJobId(jobId: String): ProcessedExecutionJobEntity?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIfAbsent(entity: ProcessedExecutionJobEntity)

    /**
     * All three columns are overwritten, so passing null for detail or observedRecipientName
     * clears any stored value.
     */
    @Query("UPDATE processed_execution_jobs SET outcome = :outcome, executionDetail = :detail, observedRecipientName = :observedRecipientName WHERE executionJobId = :jobId")
    suspend fun updateOutcome(jobId: String, outcome: String, detail: String?, observedRecipientName: String?)
}
