/*
 * Snapshot of a station. The policy reads only its status, its last heartbeat time in epoch
 * milliseconds and its cloud restrictions.
 */
package com.galriren.momoassistant.core.security.station

data class StationMetadata(
    val stationId: Long,
    val organizationId: Long,
    val name: String,
    val ownerUserId: Long?,
    val stationStatus: StationStatus,
    val lastHeartbeatAt: Long?,
    val registeredAt: Long,
    val restoredAt: Long?,
    val cloudRestrictions: List<StationCloudRestriction> = emptyList()
)
