/*
 * Room table linking a device to an organization and, optionally, a user. Each organizationId must
 * match an existing organization id, and deleting that organization also deletes its rows through
 * the cascading foreign key.
 */
package com.galriren.momoassistant.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Represents which device is assigned to which user.
 */
@Entity(
    tableName = "device_owners",
    foreignKeys = [
        ForeignKey(
            entity = OrganizationEntity::class,
            parentColumns = ["id"],
            childColumns = ["organizationId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("organizationId"),
        Index("userId")
    ]
)
/**
 * Both userId and deviceIdentifier may be null, so a row can exist without a user or device.
 * userId is indexed but has no foreign key, so the database never checks it.
 */
data class DeviceOwnerEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val organizationId: Long,
    val userId: Long?,
    val deviceIdentifier: String?,
    val isActive: Boolean,
    val assignedAt: Long
)
