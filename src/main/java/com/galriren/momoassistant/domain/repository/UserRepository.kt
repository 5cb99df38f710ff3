/*
 * Declares user storage, with suspend calls for single reads and writes by id or uuid and Flow
 * queries for all users or one organization's users.
 */
package com.galriren.momoassistant.domain.repository

import com.galriren.momoassistant.domain.model.User
import kotlinx.coroutines.flow.Flow

interface UserRepository {
    suspend fun insert(user: User): Long
    suspend fun update(user: User)
    suspend fun delete(user: User)
    suspend fun getById(id: Long): User?
    suspend fun getByUuid(uuid: String): User?
    fun getAll(): Flow<List<User>>
    fun getByOrganization(organizationId: Long): Flow<List<User>>
}
