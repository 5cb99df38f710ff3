/*
 * Stores history rows per tool id. Inserts replace a row with a clashing key, reads stream one
 * tool's rows newest first by timestamp, and clear removes every row for that tool.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galriren.momoassistant.data.local.entity.ToolHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ToolHistoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: ToolHistoryEntity)

    @Query("SELECT * FROM tool_history WHERE tool_id = :toolId ORDER BY timestamp DESC")
    fun getByTool(toolId: String): Flow<List<ToolHistoryEntity>>

    @Query("DELETE FROM tool_history WHERE tool_id = :toolId")
    suspend fun clear(toolId: String)
}
