/*
 * Declares the Orange Burkina Faso USSD scripts for money transfer and balance check and returns
 * the one matching a transaction's type. Both scripts sit in a map built once at construction, so
 * getFlow is a lookup that gives null for any other type and the same instance on repeated calls.
 * The provider's baseCode and each Dial step share one constant.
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
 * USSD flow catalog for Orange Burkina Faso Mobile Money.
 * Base code: *144#
 */
class OrangeBurkinaFasoFlowCatalog : UssdFlowCatalog {

    override val provider = UssdProvider(
        country = Country.BURKINA_FASO,
        operatorLabel = "ORANGE",
        baseCode = BASE_CODE
    )

    /**
     * Both scripts pick the SIM with the "ORANGE" keyword. Transfer then takes menu 1 followed by
     * recipient, amount and PIN, and balance takes menu 7 followed by the PIN alone. The list
     * order must match the prompt order.
     */
    private val flows: Map<TransactionType, UssdFlow> = buildMap {
        put(
            TransactionType.MONEY_TRANSFER,
            UssdFlow(
                transactionType = TransactionType.MONEY_TRANSFER,
                steps = listOf(
                    UssdFlowStep.Dial(BASE_CODE),
                    UssdFlowStep.SelectSim("ORANGE"),
                    UssdFlowStep.SendMenuInput("1"),            // Transferer
                    UssdFlowStep.SendPhoneNumber,               // Destinataire
                    UssdFlowStep.SendAmount,                    // Montant
                    UssdFlowStep.SendPin,                       // Code secret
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
                    UssdFlowStep.SelectSim("ORANGE"),
                    UssdFlowStep.SendMenuInput("7"),            // Solde
                    UssdFlowStep.SendPin,                       // Code secret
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
         * Single source for the dial string and provider baseCode; editing it changes both.
         */
        const val BASE_CODE = "*144#"
    }
}
