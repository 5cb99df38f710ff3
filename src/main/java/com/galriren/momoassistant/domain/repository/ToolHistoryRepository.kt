/*
 * Keeps history entries per tool id string, with a Flow for one tool, an insert, and a clear that
 * takes one tool id.
 */
package com.galriren.momoassistant.domain.repository

import com.galriren.momoassistant.domain.model.ToolHistoryEntry
import kotlinx.coroutines.flow.Flow

interface ToolHistoryRepository {

    fun getByTool(toolId: String): Flow<List<ToolHistoryEntry>>

    suspend fun insert(entry: ToolHistoryEntry)

    suspend fun clear(toolId: String)
}
