/*
 * Person belonging to one organization; role defaults to AGENT, while station, phone and email are
 * optional.
 */
package com.galriren.momoassistant.domain.model

data class User(
    val id: Long = 0,
    val organizationId: Long,
    val stationId: Long? = null,
    val displayName: String,
    val phoneNumber: String? = null,
    val role: UserRole = UserRole.AGENT,
    val email: String? = null,
    val uuid: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
