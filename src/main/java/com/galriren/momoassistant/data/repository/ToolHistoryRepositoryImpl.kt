/*
 * Adapts ToolHistoryDao to ToolHistoryRepository, grouping history by a tool identifier string.
 * Each method forwards to the matching DAO call after mapping between entity and domain types.
 */
package com.galriren.momoassistant.data.repository

import com.galriren.momoassistant.data.local.dao.ToolHistoryDao
import com.galriren.momoassistant.data.local.mapper.toDomain
import com.galriren.momoassistant.data.local.mapper.toEntity
import com.galriren.momoassistant.domain.model.ToolHistoryEntry
import com.galriren.momoassistant.domain.repository.ToolHistoryRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ToolHistoryRepositoryImpl(
    private val dao: ToolHistoryDao
) : ToolHistoryRepository {

    /**
     * Every list the DAO flow emits is converted element by element, so subscribers receive domain
     * entries.
     */
    override fun getByTool(toolId: String): Flow<List<ToolHistoryEntry>> =
        dao.getByTool(toolId).map { list -> list.map { it.toDomain() } }

    override suspend fun insert(entry: ToolHistoryEntry) {
        dao.insert(entry.toEntity())
    }

    override suspend fun clear(toolId: String) {
        dao.clear(toolId)
    }
}
