/*
 * Lists SIM-to-network associations as a Flow and saves one association at a time.
 */
package com.galriren.momoassistant.domain.repository

import com.galriren.momoassistant.domain.model.SimNetworkAssociation
import kotlinx.coroutines.flow.Flow

interface SimNetworkAssociationRepository {

    fun getAll(): Flow<List<SimNetworkAssociation>>

    suspend fun save(association: SimNetworkAssociation)
}
