package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.ussd.BalanceResult

/**
 * A null from classify means the text is not yet conclusive, so polling continues.
 */
interface UssdResponseParser {
    /** Extracts a balance result from a USSD response. */
    fun parseBalance(rawText: String?): BalanceResult?

    /**
     * Classifies any USSD text as SUCCESS, FAILED, or null (ambiguous/intermediate).
     * Used by the polling loop to detect completion state from screen reader text.
     */
    fun classify(rawText: String?): TransactionStatus?
}
