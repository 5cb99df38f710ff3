/*
 * Keeps SIM certification results. insert only appends and throws on a key clash, getHistoryForSim
 * lists one SIM's rows newest completedAt first, and getLatest spans all SIMs.
 */
package com.galriren.momoassistant.data.local.dao.security

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.galriren.momoassistant.data.local.entity.security.SimCertificationHistoryEntity

@Dao
interface SimCertificationHistoryDao {
    
    @Insert
    suspend fun insert(entity: SimCertificationHistoryEntity)
    
    @Query("SELECT * FROM sim_certification_history WHERE simId = :simId ORDER BY completedAt DESC")
    suspend fun getHistoryForSim(simId: String): List<SimCertificationHistoryEntity>
    
    /**
     * A limit of 0 returns an empty list; in SQLite a negative LIMIT means no upper bound.
     */
    @Query("SELECT * FROM sim_certification_history ORDER BY completedAt DESC LIMIT :limit")
    suspend fun getLatest(limit: Int): List<SimCertificationHistoryEntity>
}
