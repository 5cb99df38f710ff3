/*
 * Holds one grouped phone-number row returned by the recipient suggestion query.
 */
package com.galriren.momoassistant.data.local.dao

data class RecipientSuggestion(
    val phoneNumber: String,
    val contactName: String,
    val useCount: Int,
    val lastUsedAt: Long
)
