/*
 * Writes SIM-to-network association rows by upsert and exposes the whole table as a Flow that
 * re-emits the full list after each change to that table.
 */
package com.galriren.momoassistant.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.galriren.momoassistant.data.local.entity.SimNetworkAssociationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SimNetworkAssociationDao {

    @Upsert
    suspend fun upsert(entity: SimNetworkAssociationEntity)

    /** Observe toutes les associations entre cartes SIM et opérateurs réseau. */
    @Query("SELECT * FROM sim_network_associations")
    fun getAll(): Flow<List<SimNetworkAssociationEntity>>
}
