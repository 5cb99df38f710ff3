package com.galriren.momoassistant.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index on organization_id supports queries that filter stations by organization.
 */
@Entity(
    tableName = "stations",
    indices = [Index("organization_id")]
)
data class StationEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "organization_id") val organizationId: Long,
    val name: String,
    val uuid: String,
    @ColumnInfo(name = "created_at") val createdAt: Long
)
