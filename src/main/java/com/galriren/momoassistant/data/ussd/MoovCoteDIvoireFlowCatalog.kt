/*
 * Describes how to drive the Moov Côte d'Ivoire USSD menus through a provider record plus a fixed
 * table of step lists keyed by transaction type. getFlow picks a list by the transaction's type
 * alone, and types absent from the table get null. Both listed flows dial *155#, pick the SIM
 * whose carrier matches MOOV and send a menu number. They then send the transaction's inputs and
 * PIN and end by capturing the reply.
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
 * Catalogue des flows USSD pour Moov (Côte d'Ivoire).
 */
class MoovCoteDIvoireFlowCatalog : UssdFlowCatalog {

    override val provider: UssdProvider = UssdProvider(
        country = Country.COTE_DIVOIRE,
        operatorLabel = "MOOV",
        baseCode = BASE_CODE
    )

    /**
     * Steps run in list order, one per screen. Inserting or swapping a step makes every later
     * input land on the wrong prompt.
     */
    private val flows: Map<TransactionType, UssdFlow> = mapOf(
        // === MONEY_TRANSFER — menu 1 ===
        TransactionType.MONEY_TRANSFER to UssdFlow(
            transactionType = TransactionType.MONEY_TRANSFER,
            steps = listOf(
                UssdFlowStep.Dial(BASE_CODE),
                UssdFlowStep.SelectSim(carrierKeyword = "MOOV"),
                UssdFlowStep.SendMenuInput("1"),
                UssdFlowStep.SendPhoneNumber,
                UssdFlowStep.SendAmount,
                UssdFlowStep.SendPin,
                UssdFlowStep.CaptureResult
            )
        ),

        // === BALANCE_CHECK — menu 5 ===
        TransactionType.BALANCE_CHECK to UssdFlow(
            transactionType = TransactionType.BALANCE_CHECK,
            steps = listOf(
                UssdFlowStep.Dial(BASE_CODE),
                UssdFlowStep.SelectSim(carrierKeyword = "MOOV"),
                UssdFlowStep.SendMenuInput("5"),
                UssdFlowStep.SendPin,
                UssdFlowStep.CaptureResult
            )
        ),
    )

    override fun getFlow(transaction: Transaction): UssdFlow? {
        // Amount and phone are not read here. For example, a CASH_IN transaction returns null.
        return flows[transaction.transactionType]
    }

    private companion object {
        const val BASE_CODE = "*155#"
    }
}
