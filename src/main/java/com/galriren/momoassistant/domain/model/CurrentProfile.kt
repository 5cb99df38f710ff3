/*
 * Groups the agent user, station and organization; each may be null.
 */
package com.galriren.momoassistant.domain.model

data class CurrentProfile(
    val agent: User?,
    val station: Station?,
    val organization: Organization?
)
