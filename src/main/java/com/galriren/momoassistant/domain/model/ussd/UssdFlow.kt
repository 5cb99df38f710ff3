/*
 * Pairs a transaction type with its ordered list of flow steps.
 */
package com.galriren.momoassistant.domain.model.ussd

import com.galriren.momoassistant.domain.model.TransactionType

data class UssdFlow(
    val transactionType: TransactionType,
    val steps: List<UssdFlowStep>,
)
