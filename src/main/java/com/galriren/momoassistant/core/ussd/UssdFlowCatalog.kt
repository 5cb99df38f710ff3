package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.ussd.UssdFlow
import com.galriren.momoassistant.domain.model.ussd.UssdProvider

/**
 * Source of UssdFlow definitions for a given transaction.
 */
interface UssdFlowCatalog {
    /**
     * Must return a flow for every transaction; the result cannot be null.
     */
    fun getFlow(transaction: Transaction): UssdFlow
    val provider: UssdProvider
}
