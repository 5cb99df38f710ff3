/*
 * Room access for balance_snapshots: reads every row, and upsert writes with REPLACE, so a
 * snapshot whose key conflicts overwrites the stored row.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galriren.momoassistant.data.local.entity.BalanceSnapshotEntity

@Dao
interface BalanceSnapshotDao {
    @Query("SELECT * FROM balance_snapshots")
    suspend fun getAll(): List<BalanceSnapshotEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: BalanceSnapshotEntity)
}
