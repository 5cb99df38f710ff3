/*
 * Manages organizations, with a Flow of all organizations, nullable lookups by id or uuid, an
 * insert returning a Long, and update and delete by object.
 */
package com.galriren.momoassistant.domain.repository

import com.galriren.momoassistant.domain.model.Organization
import kotlinx.coroutines.flow.Flow

interface OrganizationRepository {

    fun getAll(): Flow<List<Organization>>

    suspend fun getById(id: Long): Organization?

    suspend fun getByUuid(uuid: String): Organization?

    suspend fun insert(organization: Organization): Long

    suspend fun update(organization: Organization)

    suspend fun delete(organization: Organization)
}
