/*
 * Append-only history per device identifier. Both reads list entries newest first by createdAt,
 * one as a single result and one as a Flow that re-emits after writes to device_history.
 */
package com.galriren.momoassistant.data.local.dao.security

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.galriren.momoassistant.data.local.entity.security.DeviceHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DeviceHistoryDao {
    @Query("SELECT * FROM device_history WHERE deviceIdentifier = :deviceIdentifier ORDER BY createdAt DESC")
    suspend fun getHistoryForDevice(deviceIdentifier: String): List<DeviceHistoryEntity>
    
    @Query("SELECT * FROM device_history WHERE deviceIdentifier = :deviceIdentifier ORDER BY createdAt DESC")
    fun observeHistoryForDevice(deviceIdentifier: String): Flow<List<DeviceHistoryEntity>>
    
    /**
     * With no conflict strategy Room aborts and throws on a key clash instead of overwriting; the
     * returned Long is the new SQLite rowid.
     */
    @Insert
    suspend fun insert(entry: DeviceHistoryEntity): Long
}
