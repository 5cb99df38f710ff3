/*
 * Streams all incoming transfer events and inserts new ones, with each insert returning a Boolean
 * outcome.
 */
package com.galriren.momoassistant.domain.repository

import com.galriren.momoassistant.domain.model.IncomingTransferEvent
import kotlinx.coroutines.flow.Flow

interface IncomingTransferEventRepository {
    fun getAll(): Flow<List<IncomingTransferEvent>>
    suspend fun insert(event: IncomingTransferEvent): Boolean
}
