/*
 * Logs SIM swap events by logical slot, so callers can list a slot's swaps, count recent ones and
 * prune old rows.
 */
package com.galriren.momoassistant.data.local.dao.security

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.galriren.momoassistant.data.local.entity.security.SimSwapEntity

@Dao
interface SimSwapDao {
    
    @Insert
    suspend fun insert(entity: SimSwapEntity)
    
    @Query("SELECT * FROM sim_swaps WHERE logicalSlot = :logicalSlot ORDER BY createdAt DESC")
    suspend fun getSwapsForSlot(logicalSlot: Int): List<SimSwapEntity>
    
    /**
     * The comparison is strict: an event stamped exactly at since is not counted, and
     * pruneOlderThan likewise keeps a row stamped exactly at before.
     */
    @Query("SELECT COUNT(*) FROM sim_swaps WHERE logicalSlot = :logicalSlot AND createdAt > :since")
    suspend fun countSwapsSince(logicalSlot: Int, since: Long): Int
    
    @Query("DELETE FROM sim_swaps WHERE createdAt < :before")
    suspend fun pruneOlderThan(before: Long)
}
