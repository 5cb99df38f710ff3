/*
 * Pairs a transaction type with whether a stored flow override exists.
 */
package com.galriren.momoassistant.presentation.settings

import com.galriren.momoassistant.domain.model.TransactionType

data class UssdFlowRow(
    val transactionType: TransactionType,
    val hasOverride: Boolean
)
