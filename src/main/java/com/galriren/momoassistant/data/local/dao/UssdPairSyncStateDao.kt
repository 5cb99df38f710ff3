/*
 * Keeps sync state rows keyed by country and operator label. They can be read all at once or per
 * pair, and an insert replaces a clashing row.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galriren.momoassistant.data.local.entity.UssdPairSyncStateEntity

@Dao
interface UssdPairSyncStateDao {

    @Query("SELECT * FROM ussd_pair_sync_state")
    suspend fun getAll(): List<UssdPairSyncStateEntity>

    /**
     * Returns null when that country and operator pair has no row yet.
     */
    @Query("SELECT * FROM ussd_pair_sync_state WHERE country = :country AND operator_label = :operatorLabel")
    suspend fun get(country: String, operatorLabel: String): UssdPairSyncStateEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: UssdPairSyncStateEntity)
}
