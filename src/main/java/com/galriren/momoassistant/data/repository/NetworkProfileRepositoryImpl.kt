package com.galriren.momoassistant.data.repository

import com.galriren.momoassistant.data.local.dao.NetworkProfileDao
import com.galriren.momoassistant.data.local.mapper.toDomain
import com.galriren.momoassistant.data.local.mapper.toEntity
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class NetworkProfileRepositoryImpl(
    private val dao: NetworkProfileDao
) : NetworkProfileRepository {

    override fun getAll(): Flow<List<NetworkProfile>> =
        dao.getAll().map { list -> list.map { it.toDomain() } }

    override suspend fun getById(id: Long): NetworkProfile? =
        dao.getById(id)?.toDomain()

    override suspend fun findByProviderCode(providerCode: String): NetworkProfile? =
        dao.findByProviderCode(providerCode)?.toDomain()

    /**
     * Passes back the DAO's Long unchanged.
     */
    override suspend fun insert(profile: NetworkProfile): Long =
        dao.insert(profile.toEntity())

    override suspend fun update(profile: NetworkProfile) {
        dao.update(profile.toEntity())
    }

    override suspend fun delete(profile: NetworkProfile) {
        dao.delete(profile.toEntity())
    }
}
