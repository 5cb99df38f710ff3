/*
 * Reads and writes pin_vault rows keyed by profileId. get and observe yield null for a profile
 * with no row, save overwrites on conflict, clear removes one profile's row and clearAll empties
 * the table.
 */
package com.galriren.momoassistant.data.local.dao.security

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galriren.momoassistant.data.local.entity.security.PinVaultEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PinVaultDao {
    @Query("SELECT * FROM pin_vault WHERE profileId = :profileId")
    suspend fun get(profileId: Long): PinVaultEntity?

    @Query("SELECT * FROM pin_vault WHERE profileId = :profileId")
    fun observe(profileId: Long): Flow<PinVaultEntity?>

    /**
     * Re-emits the whole table after any write to pin_vault, so one collector sees changes for
     * every profile.
     */
    @Query("SELECT * FROM pin_vault")
    fun observeAll(): Flow<List<PinVaultEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(entity: PinVaultEntity)

    @Query("DELETE FROM pin_vault WHERE profileId = :profileId")
    suspend fun clear(profileId: Long)

    @Query("DELETE FROM pin_vault")
    suspend fun clearAll()
}
