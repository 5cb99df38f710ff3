/*
 * Reads and writes user rows. Insert aborts on a key conflict and returns the new row id, while
 * update and delete match rows by primary key.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.galriren.momoassistant.data.local.entity.UserEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(entity: UserEntity): Long

    @Update
    suspend fun update(entity: UserEntity)

    @Delete
    suspend fun delete(entity: UserEntity)

    @Query("SELECT * FROM users WHERE id = :id")
    suspend fun getById(id: Long): UserEntity?

    @Query("SELECT * FROM users WHERE uuid = :uuid LIMIT 1")
    suspend fun getByUuid(uuid: String): UserEntity?

    @Query("SELECT * FROM users ORDER BY uuid ASC")
    fun getAll(): Flow<List<UserEntity>>

    /**
     * Streams one organization's users ordered by uuid and emits again each time the users table
     * changes.
     */
    @Query("SELECT * FROM users WHERE organization_id = :organizationId ORDER BY uuid ASC")
    fun getByOrganization(organizationId: Long): Flow<List<UserEntity>>
}
