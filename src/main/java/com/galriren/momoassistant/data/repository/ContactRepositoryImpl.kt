/*
 * Adapts the contact DAO to the domain repository by turning stored entities into domain contacts
 * on the way out and domain contacts into entities on the way in. Each query returns a Flow that
 * re-maps every list the DAO emits, so callers see later changes as new emissions. Writes are
 * suspend calls passed straight to the DAO, except insert, which turns the DAO's returned row id
 * into a typed result.
 */
package com.galriren.momoassistant.data.repository

import com.galriren.momoassistant.data.local.dao.ContactDao
import com.galriren.momoassistant.data.local.mapper.toDomain
import com.galriren.momoassistant.data.local.mapper.toEntity
import com.galriren.momoassistant.domain.model.Contact
import com.galriren.momoassistant.domain.model.ContactInsertResult
import com.galriren.momoassistant.domain.model.ContactType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.repository.ContactRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ContactRepositoryImpl(
    private val dao: ContactDao
) : ContactRepository {

    override fun getAll(): Flow<List<Contact>> =
        dao.getAll().map { it.map { e -> e.toDomain() } }

    override fun getFavorites(): Flow<List<Contact>> =
        dao.getFavorites().map { it.map { e -> e.toDomain() } }

    override fun search(query: String): Flow<List<Contact>> =
        dao.search(query).map { it.map { e -> e.toDomain() } }

    override fun getByType(type: ContactType): Flow<List<Contact>> =
        dao.getByType(type.name).map { it.map { e -> e.toDomain() } }

    override fun getByCountry(country: Country): Flow<List<Contact>> =
        dao.getByCountry(country.name).map { it.map { e -> e.toDomain() } }

    /**
     * Yields null when the DAO finds no matching row.
     */
    override suspend fun getById(id: Long): Contact? =
        dao.getById(id)?.toDomain()

    override suspend fun insert(contact: Contact): ContactInsertResult {
        val id = dao.insert(contact.toEntity())
        // The DAO reports a rejected insert (duplicate phone) as -1
        return if (id == -1L) {
            ContactInsertResult.DuplicatePhone
        } else {
            // Any id other than -1 counts as success and is carried in the result.
            ContactInsertResult.Success(id)
        }
    }

    override suspend fun update(contact: Contact) {
        dao.update(contact.toEntity())
    }

    override suspend fun delete(contact: Contact) {
        dao.delete(contact.toEntity())
    }

    override suspend fun toggleFavorite(id: Long) {
        // The flip happens in the DAO by id, without loading the contact here first.
        dao.toggleFavorite(id)
    }
}
