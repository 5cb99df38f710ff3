package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.ussd.BalanceResult

/**
 * Default [UssdResponseParser]: parses no balance (null) and defers
 * classification to [UssdResultClassifier].
 */
object DefaultUssdResponseParser : UssdResponseParser {
    /**
     * Null means no screen is ever read as a balance, so callers must handle its absence.
     */
    override fun parseBalance(rawText: String?): BalanceResult? = null
    override fun classify(rawText: String?): TransactionStatus? =
        UssdResultClassifier.classify(rawText)
}
