package com.galriren.momoassistant.data.local.dao

data class RecipientStats(
    val phoneNumber: String,
    val useCount: Int,
    val lastUsedAt: Long,
)
