/*
 * Room access for device_owners: a Flow of all owners, the active owner as a Flow or as a one-shot
 * read, and insert/update.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.galriren.momoassistant.data.local.entity.DeviceOwnerEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DeviceOwnerDao {
    @Query("SELECT * FROM device_owners")
    fun getAll(): Flow<List<DeviceOwnerEntity>>

    /**
     * With no ORDER BY, LIMIT 1 returns an unspecified row if more than one owner is flagged
     * active; null if none is.
     */
    @Query("SELECT * FROM device_owners WHERE isActive = 1 LIMIT 1")
    fun getActive(): Flow<DeviceOwnerEntity?>

    @Query("SELECT * FROM device_owners WHERE isActive = 1 LIMIT 1")
    suspend fun getActiveOnce(): DeviceOwnerEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: DeviceOwnerEntity): Long

    @Update
    suspend fun update(entity: DeviceOwnerEntity)
}
