/*
 * Room access for organizations: a Flow sorted by displayNameUpper, lookups by id or
 * organizationUuid returning null when absent, and entity insert, update and delete.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.galriren.momoassistant.data.local.entity.OrganizationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface OrganizationDao {
    @Query("SELECT * FROM organizations ORDER BY displayNameUpper ASC")
    fun getAll(): Flow<List<OrganizationEntity>>

    @Query("SELECT * FROM organizations WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): OrganizationEntity?

    @Query("SELECT * FROM organizations WHERE organizationUuid = :uuid LIMIT 1")
    suspend fun getByUuid(uuid: String): OrganizationEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: OrganizationEntity): Long

    /**
     * Matched by primary key, so the entity must carry the id of an existing row.
     */
    @Update
    suspend fun update(entity: OrganizationEntity)

    @Delete
    suspend fun delete(entity: OrganizationEntity)
}
