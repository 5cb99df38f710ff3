/*
 * Room access to trusted_sims, looked up by simId or iccid. getByLogicalSlot prefers a row whose
 * lastKnownSlot equals the slot and otherwise falls back to rows with slot -1 or null, newest
 * linkedAt first. For slot 1 with rows at slots 1, -1 and 0 it returns the slot-1 row; without
 * that row it returns the unknown-slot row, and it never returns the slot-0 row.
 */
package com.galriren.momoassistant.data.local.dao.security

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.galriren.momoassistant.data.local.entity.security.TrustedSimEntity

@Dao
interface TrustedSimDao {
    
    @Query("SELECT * FROM trusted_sims ORDER BY linkedAt DESC")
    suspend fun getAll(): List<TrustedSimEntity>
    
    @Query("SELECT * FROM trusted_sims WHERE simId = :simId")
    suspend fun getById(simId: String): TrustedSimEntity?
    
    @Query("SELECT * FROM trusted_sims WHERE iccid = :iccid")
    suspend fun getByIccid(iccid: String): TrustedSimEntity?

    @Query("SELECT * FROM trusted_sims WHERE lastKnownSlot = :logicalSlot OR (lastKnownSlot = -1 OR lastKnownSlot IS NULL) ORDER BY CASE WHEN lastKnownSlot = :logicalSlot THEN 0 ELSE 1 END, linkedAt DESC LIMIT 1")
    suspend fun getByLogicalSlot(logicalSlot: Int): TrustedSimEntity?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: TrustedSimEntity)

    /**
     * Matches on the entity's primary key and changes nothing when no row has it, whereas insert
     * replaces or adds.
     */
    @Update
    suspend fun update(entity: TrustedSimEntity)
    
    @Query("DELETE FROM trusted_sims WHERE simId = :simId")
    suspend fun deleteById(simId: String)

    @Query("DELETE FROM trusted_sims WHERE iccid = :iccid")
    suspend fun deleteByIccid(iccid: String)
    
    @Query("UPDATE trusted_sims SET lastUsedAt = :lastUsedAt WHERE simId = :simId")
    suspend fun updateLastUsed(simId: String, lastUsedAt: Long)
    
    /**
     * certifiedAt may be passed as null to clear it; as with updateLastUsed, an unknown simId
     * updates no row.
     */
    @Query("UPDATE trusted_sims SET certificationStatus = :status, certifiedAt = :certifiedAt WHERE simId = :simId")
    suspend fun updateCertificationStatus(simId: String, status: String, certifiedAt: Long?)
}
