/*
 * Wraps IncomingTransferEventDao for the domain layer, mapping entities to domain events on each
 * Flow emission and domain events to entities before insertion.
 */
package com.galriren.momoassistant.data.repository

import com.galriren.momoassistant.data.local.dao.IncomingTransferEventDao
import com.galriren.momoassistant.data.local.mapper.toDomain
import com.galriren.momoassistant.data.local.mapper.toEntity
import com.galriren.momoassistant.domain.model.IncomingTransferEvent
import com.galriren.momoassistant.domain.repository.IncomingTransferEventRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class IncomingTransferEventRepositoryImpl(
    private val dao: IncomingTransferEventDao
) : IncomingTransferEventRepository {

    override fun getAll(): Flow<List<IncomingTransferEvent>> =
        dao.getAll().map { list ->
            list.map { it.toDomain() }
        }

    /**
     * Reports the insert as a Boolean: a row id of -1 from the DAO is treated as nothing stored,
     * and any other id as a stored event.
     */
    override suspend fun insert(event: IncomingTransferEvent): Boolean {
        val rowId = dao.insert(event.toEntity())
        return rowId != -1L
    }
}
