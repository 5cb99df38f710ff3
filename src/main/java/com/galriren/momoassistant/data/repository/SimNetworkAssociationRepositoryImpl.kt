/*
 * Wraps the SIM-network association DAO as the domain repository, converting stored rows to domain
 * models on read and models to entities on save.
 */
package com.galriren.momoassistant.data.repository

import com.galriren.momoassistant.data.local.dao.SimNetworkAssociationDao
import com.galriren.momoassistant.data.local.mapper.toDomain
import com.galriren.momoassistant.data.local.mapper.toEntity
import com.galriren.momoassistant.domain.model.SimNetworkAssociation
import com.galriren.momoassistant.domain.repository.SimNetworkAssociationRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SimNetworkAssociationRepositoryImpl(
    private val dao: SimNetworkAssociationDao
) : SimNetworkAssociationRepository {

    /**
     * Each emitted list is converted one element at a time, so an empty table yields an empty list
     * rather than null.
     */
    override fun getAll(): Flow<List<SimNetworkAssociation>> =
        dao.getAll().map { list -> list.map { it.toDomain() } }

    override suspend fun save(association: SimNetworkAssociation) =
        dao.upsert(association.toEntity())
}
