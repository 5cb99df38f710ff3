package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Keyed by the SimSlot name, so each slot holds at most one association.
 */
@Entity(tableName = "sim_network_associations")
data class SimNetworkAssociationEntity(
    @PrimaryKey @ColumnInfo(name = "sim_slot") val simSlot: String,
    @ColumnInfo(name = "network_profile_id") val networkProfileId: Long?,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
    @ColumnInfo(name = "bound_sim_identity") val boundSimIdentity: String?
)
