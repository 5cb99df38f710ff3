/*
 * Stores step strings for one transaction type under a network profile, with an update time.
 */
package com.galriren.momoassistant.domain.model.ussd

import com.galriren.momoassistant.domain.model.TransactionType

data class UssdFlowConfig(
    val id: Long = 0,
    val networkProfileId: Long,
    val transactionType: TransactionType,
    val steps: List<String>,
    val updatedAt: Long,
)
