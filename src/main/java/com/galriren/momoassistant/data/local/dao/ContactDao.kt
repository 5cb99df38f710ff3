/*
 * Room access for the contacts table. Most queries return Flows that re-emit when the table
 * changes, alongside one-shot suspend reads for a single id, the full list or a count. Writes
 * insert with REPLACE, update or delete whole entities, or flip the favorite flag in SQL.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.galriren.momoassistant.data.local.entity.ContactEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ContactDao {
    /**
     * Favorites come first, then contacts are sorted by name within each group.
     */
    @Query("SELECT * FROM contacts ORDER BY isFavorite DESC, displayName ASC")
    fun getAll(): Flow<List<ContactEntity>>

    /**
     * The query string is matched as given, so the caller must add wildcards such as "%ann%".
     * Without them, only whole-field matches are returned.
     */
    @Query("""
        SELECT * FROM contacts
        WHERE displayName LIKE :query OR phoneNumber LIKE :query
           OR nickname LIKE :query OR accountNumber LIKE :query
        ORDER BY displayName ASC
    """)
    fun search(query: String): Flow<List<ContactEntity>>

    @Query("SELECT * FROM contacts WHERE contactType = :type ORDER BY displayName ASC")
    fun getByType(type: String): Flow<List<ContactEntity>>

    @Query("SELECT * FROM contacts WHERE isFavorite = 1 ORDER BY displayName ASC")
    fun getFavorites(): Flow<List<ContactEntity>>

    @Query("SELECT * FROM contacts WHERE country = :country ORDER BY displayName ASC")
    fun getByCountry(country: String): Flow<List<ContactEntity>>

    /**
     * Returns null when no contact has this id.
     */
    @Query("SELECT * FROM contacts WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): ContactEntity?

    @Query("SELECT * FROM contacts ORDER BY displayName ASC")
    suspend fun getAllSync(): List<ContactEntity>

    @Query("SELECT COUNT(*) FROM contacts")
    suspend fun countSync(): Int

    /**
     * Returns the row id; a conflicting row is replaced instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: ContactEntity): Long

    @Update
    suspend fun update(entity: ContactEntity)

    @Delete
    suspend fun delete(entity: ContactEntity)

    /**
     * Flips the stored flag in a single statement, so no read of the entity is needed; an unknown
     * id changes nothing.
     */
    @Query("UPDATE contacts SET isFavorite = NOT isFavorite WHERE id = :id")
    suspend fun toggleFavorite(id: Long)
}
