/*
 * Keys a flow override by country, operator label and transaction type; data-class equality makes
 * matching fields give equal keys.
 */
package com.galriren.momoassistant.domain.model.ussd

import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.TransactionType

data class UssdFlowOverrideKey(
    val country: Country,
    val operatorLabel: String,
    val transactionType: TransactionType,
)
