/*
 * Manages network profiles, with a Flow of all profiles, nullable lookups by id or provider code,
 * an insert returning a Long, and update and delete by object.
 */
package com.galriren.momoassistant.domain.repository

import com.galriren.momoassistant.domain.model.NetworkProfile
import kotlinx.coroutines.flow.Flow

interface NetworkProfileRepository {

    fun getAll(): Flow<List<NetworkProfile>>

    suspend fun getById(id: Long): NetworkProfile?

    suspend fun findByProviderCode(providerCode: String): NetworkProfile?

    suspend fun insert(profile: NetworkProfile): Long

    suspend fun update(profile: NetworkProfile)

    suspend fun delete(profile: NetworkProfile)
}
