/*
 * Converts users between the Room and domain forms. Only role changes type, and it is stored as
 * its enum name.
 */
package com.galriren.momoassistant.data.local.mapper

import com.galriren.momoassistant.data.local.entity.UserEntity
import com.galriren.momoassistant.domain.model.User
import com.galriren.momoassistant.domain.model.UserRole

/**
 * UserRole.valueOf throws IllegalArgumentException if the stored role string matches no constant
 * exactly.
 */
fun UserEntity.toDomain(): User = User(
    id = id, organizationId = organizationId, stationId = stationId,
    displayName = displayName, phoneNumber = phoneNumber,
    role = UserRole.valueOf(role), email = email, uuid = uuid, createdAt = createdAt
)

fun User.toEntity(): UserEntity = UserEntity(
    id = id, organizationId = organizationId, stationId = stationId,
    displayName = displayName, phoneNumber = phoneNumber, role = role.name,
    email = email, uuid = uuid, createdAt = createdAt
)
