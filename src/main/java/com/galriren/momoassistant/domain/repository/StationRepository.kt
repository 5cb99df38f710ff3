/*
 * Manages stations scoped by organization id, with observed and one-shot lists, nullable lookups
 * by id or uuid, and insert, update and delete.
 */
package com.galriren.momoassistant.domain.repository

import com.galriren.momoassistant.domain.model.Station
import kotlinx.coroutines.flow.Flow

interface StationRepository {

    fun observeStationsForOrganization(organizationId: Long): Flow<List<Station>>

    /**
     * A suspend counterpart of observeStationsForOrganization for callers that need one snapshot
     * instead of a stream.
     */
    suspend fun getStationsForOrganization(organizationId: Long): List<Station>

    suspend fun getById(id: Long): Station?

    suspend fun getByUuid(uuid: String): Station?

    suspend fun insert(station: Station): Long

    suspend fun update(station: Station)

    suspend fun delete(station: Station)
}
