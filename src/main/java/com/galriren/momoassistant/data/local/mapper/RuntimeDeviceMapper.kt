/*
 * Maps the runtime device between the Room entity and the domain model, storing its status as the
 * enum constant name and copying the other fields.
 */
package com.galriren.momoassistant.data.local.mapper

import com.galriren.momoassistant.data.local.entity.RuntimeDeviceEntity
import com.galriren.momoassistant.domain.model.RuntimeDevice
import com.galriren.momoassistant.domain.model.RuntimeStatus

/**
 * An unrecognized status string makes RuntimeStatus.valueOf throw rather than fall back to a
 * default.
 */
fun RuntimeDeviceEntity.toDomain(): RuntimeDevice = RuntimeDevice(
    id = id,
    deviceCode = deviceCode,
    deviceName = deviceName,
    androidVersion = androidVersion,
    appVersion = appVersion,
    status = RuntimeStatus.valueOf(status),
    registeredAt = registeredAt,
    lastHeartbeatAt = lastHeartbeatAt
)

/**
 * The domain id is ignored and the entity always gets id 1, so every device written through this
 * mapper carries the same id.
 */
fun RuntimeDevice.toEntity(): RuntimeDeviceEntity = RuntimeDeviceEntity(
    id = 1L,
    deviceCode = deviceCode,
    deviceName = deviceName,
    androidVersion = androidVersion,
    appVersion = appVersion,
    status = status.name,
    registeredAt = registeredAt,
    lastHeartbeatAt = lastHeartbeatAt
)
