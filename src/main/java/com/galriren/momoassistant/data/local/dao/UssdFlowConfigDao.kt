/*
 * Holds USSD flow overrides keyed by network profile and transaction type. getOverride and
 * deleteOverride both address rows by that pair.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.galriren.momoassistant.data.local.entity.UssdFlowConfigEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UssdFlowConfigDao {
    /**
     * Returns null when no override exists for the pair; LIMIT 1 picks any one row if several
     * match.
     */
    @Query("SELECT * FROM ussd_flow_configs WHERE network_profile_id = :networkProfileId AND transaction_type = :transactionType LIMIT 1")
    suspend fun getOverride(networkProfileId: Long, transactionType: String): UssdFlowConfigEntity?

    @Query("SELECT * FROM ussd_flow_configs ORDER BY network_profile_id ASC")
    fun getAll(): Flow<List<UssdFlowConfigEntity>>

    /**
     * REPLACE deletes a row that clashes on a unique key and inserts this one, returning the new
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: UssdFlowConfigEntity): Long

    @Update
    suspend fun update(entity: UssdFlowConfigEntity)

    @Delete
    suspend fun delete(entity: UssdFlowConfigEntity)

    @Query("DELETE FROM ussd_flow_configs WHERE network_profile_id = :networkProfileId AND transaction_type = :transactionType")
    suspend fun deleteOverride(networkProfileId: Long, transactionType: String)
}
