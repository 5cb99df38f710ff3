/*
 * Data holder for a saved contact; transaction count and last transaction time default to zero and
 * null.
 */
package com.galriren.momoassistant.domain.model

data class Contact(
    val id: Long,
    val name: String,
    val phone: String,
    val country: Country?,
    val operator: Operator?,
    val type: ContactType,
    val isFavorite: Boolean,
    val createdAt: Long,
    val transactionCount: Int = 0,
    val lastTransactionAt: Long? = null
)
