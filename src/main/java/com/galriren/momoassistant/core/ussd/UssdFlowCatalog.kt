package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.ussd.UssdFlow
import com.galriren.momoassistant.domain.model.ussd.UssdProvider

/**
 * Source of UssdFlow definitions for a given transaction.
 */
interface UssdFlowCatalog {
    /**
     * Null when the catalog has no flow for the transaction.
     */
    fun getFlow(transaction: Transaction): UssdFlow?
    val provider: UssdProvider
}
