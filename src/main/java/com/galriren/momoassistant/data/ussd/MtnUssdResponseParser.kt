/*
 * Reads MTN USSD result screens. Status classification is passed straight to the shared
 * UssdResultClassifier, and the balance is pulled out using the "available balance" keyword and
 * the configured currency.
 */
package com.galriren.momoassistant.data.ussd

import com.galriren.momoassistant.core.ussd.UssdResponseParser
import com.galriren.momoassistant.core.ussd.UssdResultClassifier
import com.galriren.momoassistant.core.utils.extractMtnAvailableAmountRaw
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.ussd.BalanceResult

internal class MtnUssdResponseParser(
    private val currencyCode: String,
) : UssdResponseParser {
    override fun classify(rawText: String?): TransactionStatus? = UssdResultClassifier.classify(rawText)

    override fun parseBalance(rawText: String?): BalanceResult? =
        rawText?.let {
            it.extractMtnAvailableAmountRaw(
                currencyCode = currencyCode,
                keyword = "available balance",
            )?.let { amount ->
                BalanceResult(balance = amount, currency = currencyCode)
            }
        }
}
