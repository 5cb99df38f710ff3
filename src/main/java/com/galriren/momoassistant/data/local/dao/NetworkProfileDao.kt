/*
 * Room access for network_profiles: Flow and one-shot lists sorted by the stored displayNameUpper
 * column, lookups by provider code or id, and entity insert, update and delete.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.galriren.momoassistant.data.local.entity.NetworkProfileEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface NetworkProfileDao {
    @Query("SELECT * FROM network_profiles ORDER BY displayNameUpper ASC")
    fun getAll(): Flow<List<NetworkProfileEntity>>

    @Query("SELECT * FROM network_profiles ORDER BY displayNameUpper ASC")
    suspend fun getAllSync(): List<NetworkProfileEntity>

    /**
     * COLLATE NOCASE makes the match ignore ASCII case, so "mtn" finds "MTN". LIMIT 1 returns one
     * row if several match.
     */
    @Query("SELECT * FROM network_profiles WHERE providerCode = :providerCode COLLATE NOCASE LIMIT 1")
    suspend fun findByProviderCode(providerCode: String): NetworkProfileEntity?

    @Query("SELECT * FROM network_profiles WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): NetworkProfileEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: NetworkProfileEntity): Long

    /**
     * Update and Delete match the entity by primary key; a key with no row changes nothing.
     */
    @Update
    suspend fun update(entity: NetworkProfileEntity)

    @Delete
    suspend fun delete(entity: NetworkProfileEntity)
}
