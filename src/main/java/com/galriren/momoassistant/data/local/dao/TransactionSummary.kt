/*
 * Holds the counts and sums that the transaction summary query returns.
 */
package com.galriren.momoassistant.data.local.dao

data class TransactionSummary(
    val count: Int,
    val volume: Double,
    val commission: Double,
    val successCount: Int,
    val failedCount: Int,
    val pendingCount: Int,
)
