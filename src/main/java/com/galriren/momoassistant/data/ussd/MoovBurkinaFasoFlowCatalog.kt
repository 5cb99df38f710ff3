/*
 * Serves Moov flows for Burkina Faso from a fixed map built once per catalog instance and keyed by
 * transaction type. getFlow is just a lookup and returns null for any unmapped type. Unlike the
 * Benin catalogs, these flows dial only the base code and walk the menu step by step. Dedicated
 * steps send the phone number and amount instead of putting them in the dial string.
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
 * [UssdFlowCatalog] pour Moov Money au Burkina Faso.
 *
 * Tous les codes USSD commencent par `*144#`. Une étape de sélection SIM Moov
 * figure dans chaque flux.
 */
class MoovBurkinaFasoFlowCatalog : UssdFlowCatalog {

    /**
     * The label "MOOV" is repeated as the SelectSim keyword inside each mapped flow, so both must
     * change together.
     */
    override val provider = UssdProvider(
        country = Country.BURKINA_FASO,
        operatorLabel = "MOOV",
        baseCode = BASE_CODE
    )

    /**
     * Mapping [TransactionType] → [UssdFlow]. Chaque entrée décrit la séquence
     * USSD à dérouler (DIAL → SELECT_SIM → SEND_MENU_INPUT(s) → PIN → CAPTURE).
     */
    private val flows: Map<TransactionType, UssdFlow> = mapOf(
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
        TransactionType.BALANCE_CHECK to UssdFlow(
            transactionType = TransactionType.BALANCE_CHECK,
            steps = listOf(
                UssdFlowStep.Dial(BASE_CODE),
                UssdFlowStep.SelectSim(carrierKeyword = "MOOV"),
                UssdFlowStep.SendMenuInput("6"),
                UssdFlowStep.SendPin,
                UssdFlowStep.CaptureResult
            )
        )
    )

    /**
     * Every transaction of a given type gets the same UssdFlow instance, since these flows hold no
     * transaction data. Only MONEY_TRANSFER and BALANCE_CHECK are mapped.
     */
    override fun getFlow(transaction: Transaction): UssdFlow? =
        flows[transaction.transactionType]

    private companion object {
        /**
         * Used both as the provider's baseCode and as each flow's Dial code, which keeps the two
         * consistent.
         */
        const val BASE_CODE = "*144#"
    }
}
