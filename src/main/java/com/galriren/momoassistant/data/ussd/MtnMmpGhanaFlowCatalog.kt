/*
 * Provides a single USSD script, the MoMo Pay balance check under *171#. It is labelled "MTN MMP"
 * so it stays a distinct provider from the MTN Ghana catalog that shares the same code.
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
 * USSD flow catalog for MTN MoMo Pay (MMP) Ghana.
 * Base code: *171# — same base code as MTN Mobile Money but a different menu path
 * for balance checks.
 */
class MtnMmpGhanaFlowCatalog : UssdFlowCatalog {

    override val provider = UssdProvider(
        country = Country.GHANA,
        operatorLabel = "MTN MMP",
        baseCode = BASE_CODE
    )

    /**
     * Unlike the map-based catalogs, this builds a new UssdFlow on each BALANCE_CHECK call, using
     * menu path 6, 2, 2 then the PIN. Every other type returns null.
     */
    override fun getFlow(transaction: Transaction): UssdFlow? = when (transaction.transactionType) {
        TransactionType.BALANCE_CHECK -> UssdFlow(
            transactionType = TransactionType.BALANCE_CHECK,
            steps = listOf(
                UssdFlowStep.Dial(BASE_CODE),
                UssdFlowStep.SelectSim(carrierKeyword = CARRIER_KEYWORD),
                UssdFlowStep.SendMenuInput("6"),
                UssdFlowStep.SendMenuInput("2"),
                UssdFlowStep.SendMenuInput("2"),
                UssdFlowStep.SendPin,
                UssdFlowStep.CaptureResult
            )
        )
        else -> null
    }

    private companion object {
        const val BASE_CODE = "*171#"
        /**
         * Keyword handed to SelectSim to choose the SIM.
         */
        const val CARRIER_KEYWORD = "MTN"
    }
}
