/*
 * Reads and writes station rows by id, uuid or owning organization. Insert aborts on a key
 * conflict and returns the new row id, while update and delete match rows by primary key.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.galriren.momoassistant.data.local.entity.StationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface StationDao {

    // ── Stations ───────────────────────────────────────────────────────────────

    @Query("SELECT * FROM stations WHERE id = :id")
    suspend fun getById(id: Long): StationEntity?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(station: StationEntity): Long

    @Update
    suspend fun update(station: StationEntity)

    @Delete
    suspend fun delete(station: StationEntity)

    // ── Isolation multi-organisation ────────────────────────────────────────────

    /**
     * Stations appartenant à une organisation donnée.
     */
    @Query("SELECT * FROM stations WHERE organization_id = :organizationId")
    suspend fun getStationsForOrganization(organizationId: Long): List<StationEntity>

    /**
     * Same filter as the suspend list query, but as a Flow that emits again whenever the stations
     * table changes.
     */
    @Query("SELECT * FROM stations WHERE organization_id = :organizationId")
    fun observeStationsForOrganization(organizationId: Long): Flow<List<StationEntity>>

    /**
     * Returns null when no row matches; if several rows share a uuid, LIMIT 1 returns any one of
     * them.
     */
    @Query("SELECT * FROM stations WHERE uuid = :uuid LIMIT 1")
    suspend fun getByUuid(uuid: String): StationEntity?
}
