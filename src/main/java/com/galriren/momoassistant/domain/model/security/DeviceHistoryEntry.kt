/*
 * Records one device status change with its reason; actor defaults to SYSTEM and timestamp to the
 * time the entry is created.
 */
package com.galriren.momoassistant.domain.model.security

data class DeviceHistoryEntry(
    val id: Long = 0L,
    val deviceIdentifier: String,
    val previousStatus: DeviceApprovalStatus,
    val newStatus: DeviceApprovalStatus,
    val reason: String,
    val actor: String = "SYSTEM",
    val timestamp: Long = System.currentTimeMillis()
)
