/*
 * Converts between StationDao entities and domain Station objects so callers of StationRepository
 * never handle storage types. Each method forwards to exactly one DAO call and keeps no state or
 * cache of its own.
 */
package com.galriren.momoassistant.data.repository

import com.galriren.momoassistant.data.local.dao.StationDao
import com.galriren.momoassistant.data.local.mapper.toDomain
import com.galriren.momoassistant.data.local.mapper.toEntity
import com.galriren.momoassistant.domain.model.Station
import com.galriren.momoassistant.domain.repository.StationRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class StationRepositoryImpl(
    private val dao: StationDao
) : StationRepository {

    /**
     * The outer map runs on each list the DAO flow emits, and the inner map converts every entity
     * in it, so an empty result stays an empty list.
     */
    override fun observeStationsForOrganization(organizationId: Long): Flow<List<Station>> =
        dao.observeStationsForOrganization(organizationId)
            .map { entities -> entities.map { it.toDomain() } }

    override suspend fun getStationsForOrganization(organizationId: Long): List<Station> =
        dao.getStationsForOrganization(organizationId).map { it.toDomain() }

    override suspend fun getById(id: Long): Station? =
        dao.getById(id)?.toDomain()

    override suspend fun getByUuid(uuid: String): Station? =
        dao.getByUuid(uuid)?.toDomain()

    override suspend fun insert(station: Station): Long =
        dao.insert(station.toEntity())

    override suspend fun update(station: Station) {
        dao.update(station.toEntity())
    }

    override suspend fun delete(station: Station) {
        dao.delete(station.toEntity())
    }
}
