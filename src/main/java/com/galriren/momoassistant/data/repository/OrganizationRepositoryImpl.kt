/*
 * Adapts OrganizationDao to the OrganizationRepository interface in the same way, converting
 * entities to domain Organization objects on reads and back to entities on writes. Single lookups
 * work by either numeric id or uuid string, and both return null when the DAO finds nothing.
 */
package com.galriren.momoassistant.data.repository

import com.galriren.momoassistant.data.local.dao.OrganizationDao
import com.galriren.momoassistant.data.local.mapper.toDomain
import com.galriren.momoassistant.data.local.mapper.toEntity
import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class OrganizationRepositoryImpl(
    private val dao: OrganizationDao
) : OrganizationRepository {

    /**
     * The inner list conversion runs again on every emission of the DAO flow, so each list a
     * collector receives is already converted.
     */
    override fun getAll(): Flow<List<Organization>> =
        dao.getAll().map { list -> list.map { it.toDomain() } }

    override suspend fun getById(id: Long): Organization? =
        dao.getById(id)?.toDomain()

    override suspend fun getByUuid(uuid: String): Organization? =
        dao.getByUuid(uuid)?.toDomain()

    override suspend fun insert(organization: Organization): Long =
        dao.insert(organization.toEntity())

    override suspend fun update(organization: Organization) {
        dao.update(organization.toEntity())
    }

    override suspend fun delete(organization: Organization) {
        dao.delete(organization.toEntity())
    }
}
