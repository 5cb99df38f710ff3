/*
 * Room access to one access PIN row looked up by userId, where get returns null if the user has
 * none. save replaces any row whose key clashes, while updateLockoutState changes only the lockout
 * fields of a row that already exists.
 */
package com.galriren.momoassistant.data.local.dao.security

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galriren.momoassistant.data.local.entity.security.AgentAccessPinEntity

@Dao
interface AgentAccessPinDao {
    
    @Query("SELECT * FROM agent_access_pins WHERE userId = :userId")
    suspend fun get(userId: Long): AgentAccessPinEntity?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(entity: AgentAccessPinEntity)
    
    @Query("DELETE FROM agent_access_pins WHERE userId = :userId")
    suspend fun delete(userId: Long)
    
    /**
     * Leaves the PIN itself untouched and writes nothing when the user has no row, so save must
     * have run first for the counters to stick.
     */
    @Query("UPDATE agent_access_pins SET failedAttempts = :failedAttempts, lockedUntilMillis = :lockedUntilMillis WHERE userId = :userId")
    suspend fun updateLockoutState(userId: Long, failedAttempts: Int, lockedUntilMillis: Long)
}
