/*
 * Caches USSD flow versions per country, operator label and operation, with each row marked ACTIVE
 * or DEPRECATED. activateVersion demotes the current ACTIVE rows for a triple and then promotes a
 * chosen id, all in one transaction, so the previous active version becomes DEPRECATED.
 * evictDeprecated removes such a leftover.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.galriren.momoassistant.data.local.entity.UssdFlowCacheEntity

@Dao
interface UssdFlowCacheDao {

    @Query("SELECT * FROM ussd_flow_cache WHERE status = 'ACTIVE' AND country = :country AND operator_label = :operatorLabel ORDER BY operation ASC")
    suspend fun getActiveFlows(country: String, operatorLabel: String): List<UssdFlowCacheEntity>

    @Query("SELECT * FROM ussd_flow_cache WHERE status = 'ACTIVE'")
    suspend fun getAllActive(): List<UssdFlowCacheEntity>

    @Query("SELECT * FROM ussd_flow_cache WHERE status = 'DEPRECATED' AND country = :country AND operator_label = :operatorLabel AND operation = :operation LIMIT 1")
    suspend fun getDeprecated(country: String, operatorLabel: String, operation: String): UssdFlowCacheEntity?

    @Query("SELECT * FROM ussd_flow_cache WHERE id = :id")
    suspend fun getById(id: String): UssdFlowCacheEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: UssdFlowCacheEntity)

    @Query("UPDATE ussd_flow_cache SET status = 'DEPRECATED' WHERE country = :country AND operator_label = :operatorLabel AND operation = :operation AND status = 'ACTIVE'")
    suspend fun downgradeActiveToDeprecated(country: String, operatorLabel: String, operation: String)

    @Query("UPDATE ussd_flow_cache SET status = 'ACTIVE' WHERE id = :id")
    suspend fun promoteToActive(id: String)

    /** Supprime une version obsolète si elle existe. */
    suspend fun evictDeprecated(country: String, operatorLabel: String, operation: String) {
        // Removes at most one DEPRECATED row per call, because getDeprecated uses LIMIT 1, and
        // does nothing when none exists.
        val dep = getDeprecated(country, operatorLabel, operation) ?: return
        deleteById(dep.id)
    }

    @Query("DELETE FROM ussd_flow_cache WHERE id = :id")
    suspend fun deleteById(id: String)

    @Transaction
    suspend fun activateVersion(country: String, operatorLabel: String, operation: String, newActiveId: String) {
        // Demoting first keeps the new id from being demoted with the rest. If the new id was
        // already ACTIVE, it is demoted here and raised again on the next line.
        downgradeActiveToDeprecated(country, operatorLabel, operation)
        promoteToActive(newActiveId)
    }
}
