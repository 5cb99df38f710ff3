/*
 * Holds the MTN Togo USSD scripts for money transfer and balance check, keyed by transaction type
 * and built once when the catalog is created. getFlow is a map lookup, so other transaction types
 * get null and repeated calls share one UssdFlow instance per type. The provider and both Dial
 * steps read the same *155# constant.
 */
package com.galriren.momoassistant.data.ussd

import com.galriren.momoassistant.core.ussd.UssdFlowCatalog
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.ussd.UssdFlow
import com.galriren.momoassistant.domain.model.ussd.UssdFlowStep
import com.galriren.momoassistant.domain.model.ussd.UssdProvider

/**
 * USSD flow catalog for MTN Togo.
 * Base code: *155#
 */
class MtnTogoFlowCatalog : UssdFlowCatalog {

    override val provider = UssdProvider(
        country = Country.TOGO,
        operatorLabel = "MTN",
        baseCode = BASE_CODE
    )

    /**
     * Transfer enters menu 1 and then sends the recipient number, amount and PIN in that order.
     * Balance check uses menu 6 and only the PIN, so no transaction values are sent there.
     */
    private val flows: Map<TransactionType, UssdFlow> = buildMap {
        put(
            TransactionType.MONEY_TRANSFER,
            UssdFlow(
                transactionType = TransactionType.MONEY_TRANSFER,
                steps = listOf(
                    UssdFlowStep.Dial(BASE_CODE),
                    UssdFlowStep.SelectSim("MTN"),
                    UssdFlowStep.SendMenuInput("1"),            // MoMo
                    UssdFlowStep.SendPhoneNumber,               // Numero destinataire
                    UssdFlowStep.SendAmount,                    // Montant
                    UssdFlowStep.SendPin,                       // Code PIN
                    UssdFlowStep.CaptureResult
                )
            )
        )
        put(
            TransactionType.BALANCE_CHECK,
            UssdFlow(
                transactionType = TransactionType.BALANCE_CHECK,
                steps = listOf(
                    UssdFlowStep.Dial(BASE_CODE),
                    UssdFlowStep.SelectSim("MTN"),
                    UssdFlowStep.SendMenuInput("6"),            // Consultation de solde
                    UssdFlowStep.SendPin,                       // Code PIN
                    UssdFlowStep.CaptureResult
                )
            )
        )
    }

    override fun getFlow(transaction: Transaction): UssdFlow? {
        return flows[transaction.transactionType]
    }

    private companion object {
        /**
         * Changing this moves both the dial string and the provider's baseCode.
         */
        const val BASE_CODE = "*155#"
    }
}
