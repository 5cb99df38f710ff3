/*
 * Room access for incoming_transfer_events: a Flow of all events, newest eventTimestamp first, and
 * REPLACE inserts.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galriren.momoassistant.data.local.entity.IncomingTransferEventEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface IncomingTransferEventDao {
    @Query("SELECT * FROM incoming_transfer_events ORDER BY eventTimestamp DESC")
    fun getAll(): Flow<List<IncomingTransferEventEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: IncomingTransferEventEntity): Long
}
