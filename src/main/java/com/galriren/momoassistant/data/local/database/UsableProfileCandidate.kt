/*
 * Holds a profile's id, country and default flag as one value.
 */
package com.galriren.momoassistant.data.local.database

data class UsableProfileCandidate(
    val id: Long,
    val country: String,
    val isDefault: Boolean,
)
