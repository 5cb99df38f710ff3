/*
 * Copies device-owner fields one to one between the Room entity and the domain model in both
 * directions, with no renaming, enum conversion or validation, so each call only rebuilds the
 * other type from the same six values.
 */
package com.galriren.momoassistant.data.local.mapper

import com.galriren.momoassistant.data.local.entity.DeviceOwnerEntity
import com.galriren.momoassistant.domain.model.DeviceOwner

fun DeviceOwnerEntity.toDomain(): DeviceOwner = DeviceOwner(
    id = id,
    organizationId = organizationId,
    userId = userId,
    deviceIdentifier = deviceIdentifier,
    isActive = isActive,
    assignedAt = assignedAt
)

fun DeviceOwner.toEntity(): DeviceOwnerEntity = DeviceOwnerEntity(
    id = id,
    organizationId = organizationId,
    userId = userId,
    deviceIdentifier = deviceIdentifier,
    isActive = isActive,
    assignedAt = assignedAt
)
