/*
 * Adapts the user DAO to the domain repository. Each User is mapped to its entity on the way in
 * and each entity back to a User on the way out, with no caching or logic added.
 */
package com.galriren.momoassistant.data.repository

import com.galriren.momoassistant.data.local.dao.UserDao
import com.galriren.momoassistant.data.local.mapper.toDomain
import com.galriren.momoassistant.data.local.mapper.toEntity
import com.galriren.momoassistant.domain.model.User
import com.galriren.momoassistant.domain.repository.UserRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UserRepositoryImpl(
    private val dao: UserDao
) : UserRepository {

    /**
     * Passes back the DAO's insert result unchanged.
     */
    override suspend fun insert(user: User): Long =
        dao.insert(user.toEntity())

    override suspend fun update(user: User) {
        dao.update(user.toEntity())
    }

    override suspend fun delete(user: User) {
        dao.delete(user.toEntity())
    }

    /**
     * A missing row stays null rather than raising an error.
     */
    override suspend fun getById(id: Long): User? =
        dao.getById(id)?.toDomain()

    override suspend fun getByUuid(uuid: String): User? =
        dao.getByUuid(uuid)?.toDomain()

    /**
     * Maps each list the DAO emits as a whole, so collectors get a fresh List<User> for every
     * emission.
     */
    override fun getAll(): Flow<List<User>> =
        dao.getAll().map { list -> list.map { it.toDomain() } }

    override fun getByOrganization(organizationId: Long): Flow<List<User>> =
        dao.getByOrganization(organizationId).map { list -> list.map { it.toDomain() } }
}
