/*
 * Declares contact storage, with Flow queries for all, favourite, per-type, per-country and
 * search-matched contacts, and suspend calls for single lookup and for changes.
 */
package com.galriren.momoassistant.domain.repository

import com.galriren.momoassistant.domain.model.Contact
import com.galriren.momoassistant.domain.model.ContactInsertResult
import com.galriren.momoassistant.domain.model.ContactType
import com.galriren.momoassistant.domain.model.Country
import kotlinx.coroutines.flow.Flow

interface ContactRepository {

    fun getAll(): Flow<List<Contact>>

    fun getFavorites(): Flow<List<Contact>>

    fun getByType(type: ContactType): Flow<List<Contact>>

    fun getByCountry(country: Country): Flow<List<Contact>>

    /**
     * How query is matched is left to the implementation; the interface fixes only the Flow
     * result.
     */
    fun search(query: String): Flow<List<Contact>>

    suspend fun getById(id: Long): Contact?

    suspend fun insert(contact: Contact): ContactInsertResult

    suspend fun update(contact: Contact)

    suspend fun delete(contact: Contact)

    /**
     * Takes only an id rather than a whole Contact, unlike update and delete.
     */
    suspend fun toggleFavorite(id: Long)
}
