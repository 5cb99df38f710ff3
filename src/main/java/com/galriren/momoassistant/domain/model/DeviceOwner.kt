/*
 * Links an organization to an optional user and device; active and timestamped at construction by
 * default.
 */
package com.galriren.momoassistant.domain.model

data class DeviceOwner(
    val id: Long = 0,
    val organizationId: Long,
    val userId: Long? = null,
    val deviceIdentifier: String? = null,
    val isActive: Boolean = true,
    val assignedAt: Long = System.currentTimeMillis()
)
