/*
 * Holds an organization record; unset code and uuid default to empty strings, status to ACTIVE,
 * and createdAt to construction time.
 */
package com.galriren.momoassistant.domain.model

data class Organization(
    val id: Long = 0L,
    val name: String,
    val organizationCode: String = "",
    val uuid: String = "",
    val status: String = "ACTIVE",
    val logoUri: String? = null,
    val primaryCountry: Country? = null,
    val secondaryCountry: Country? = null,
    val createdAt: Long = System.currentTimeMillis(),
)
