/*
 * Copies stations one to one between the Room entity and the domain model, keeping id,
 * organization, name, uuid and creation time unchanged in both directions.
 */
package com.galriren.momoassistant.data.local.mapper

import com.galriren.momoassistant.data.local.entity.StationEntity
import com.galriren.momoassistant.domain.model.Station

fun StationEntity.toDomain(): Station = Station(
    id = id,
    organizationId = organizationId,
    name = name,
    uuid = uuid,
    createdAt = createdAt
)

fun Station.toEntity(): StationEntity = StationEntity(
    id = id,
    organizationId = organizationId,
    name = name,
    uuid = uuid,
    createdAt = createdAt
)
