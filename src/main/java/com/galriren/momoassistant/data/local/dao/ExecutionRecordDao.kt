/*
 * Room access for execution_records, newest executedAt first, either per SIM or across all SIMs,
 * with REPLACE inserts.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galriren.momoassistant.data.local.entity.ExecutionRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ExecutionRecordDao {
    /**
     * The Flow variant re-emits on table changes; getForSim returns the same rows once.
     */
    @Query("SELECT * FROM execution_records WHERE simId = :simId ORDER BY executedAt DESC")
    fun observeForSim(simId: String): Flow<List<ExecutionRecordEntity>>

    @Query("SELECT * FROM execution_records WHERE simId = :simId ORDER BY executedAt DESC")
    suspend fun getForSim(simId: String): List<ExecutionRecordEntity>

    @Query("SELECT * FROM execution_records ORDER BY executedAt DESC")
    suspend fun getAll(): List<ExecutionRecordEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: ExecutionRecordEntity): Long
}
