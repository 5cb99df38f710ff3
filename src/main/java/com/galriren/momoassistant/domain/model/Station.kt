/*
 * Holds a named station that belongs to an organization id.
 */
package com.galriren.momoassistant.domain.model

/**
 * Unless given, createdAt is read from the system clock when the instance is built.
 */
data class Station(
    val id: Long = 0,
    val organizationId: Long,
    val name: String,
    val uuid: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
