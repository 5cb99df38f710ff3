/*
 * Builds Moov USSD flows for Benin in which the dialled code carries the whole request, so none of
 * these flows sends menu replies. Each returned flow is Dial, SIM selection on the Moov keyword,
 * PIN and result capture. getFlow routes four transaction types to their builders and returns null
 * for the rest. Airtime sales also return null for package types other than credit, voice or data.
 * Amounts pass through fmt so whole values show no decimal part, and CARRIER_KEYWORD serves as
 * both the provider label and the SIM-selection keyword.
 */
package com.galriren.momoassistant.data.ussd

import com.galriren.momoassistant.core.ussd.UssdFlowCatalog
import com.galriren.momoassistant.domain.model.AirtimePackageType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.ussd.UssdFlow
import com.galriren.momoassistant.domain.model.ussd.UssdFlowStep
import com.galriren.momoassistant.domain.model.ussd.UssdProvider

/**
 * [UssdFlowCatalog] pour Moov Money (Bénin).
 *
 * Les codes sont construits directement avec le numéro et le montant.
 */
class MoovBeninFlowCatalog : UssdFlowCatalog {

    override val provider = UssdProvider(
        country = Country.BENIN,
        operatorLabel = CARRIER_KEYWORD,
        baseCode = BASE_CODE
    )

    /**
     * BALANCE_CHECK uses no transaction data, so its builder takes no argument.
     */
    override fun getFlow(transaction: Transaction): UssdFlow? = when (transaction.transactionType) {
        TransactionType.BALANCE_CHECK -> balanceCheckFlow()
        TransactionType.CASH_IN -> cashInFlow(transaction)
        TransactionType.CASH_OUT -> cashOutFlow(transaction)
        TransactionType.AIRTIME_TRANSFER -> airtimeFlow(transaction)
        else -> null
    }

    /**
     * The code is fixed, with no number or amount, so an identical flow is built on every call.
     */
    private fun balanceCheckFlow(): UssdFlow = UssdFlow(
        transactionType = TransactionType.BALANCE_CHECK,
        steps = listOf(
            UssdFlowStep.Dial("*811*7*1#"),
            UssdFlowStep.SelectSim(CARRIER_KEYWORD),
            UssdFlowStep.SendPin,
            UssdFlowStep.CaptureResult
        )
    )

    /**
     * Transfert d'argent (CASH_IN). Code : *811*1*1*1*<numéro>*<numéro>*<montant>#
     */
    private fun cashInFlow(transaction: Transaction): UssdFlow {
        val phoneNumber = transaction.phoneNumber
        // fmt turns 10000.0 into "10000", which gives *811*1*1*1*<phone>*<phone>*10000#.
        val amount = transaction.amount.fmt()
        return UssdFlow(
            transactionType = TransactionType.CASH_IN,
            steps = listOf(
                UssdFlowStep.Dial("*811*1*1*1*$phoneNumber*$phoneNumber*$amount#"),
                UssdFlowStep.SelectSim(CARRIER_KEYWORD),
                UssdFlowStep.SendPin,
                UssdFlowStep.CaptureResult
            )
        )
    }

    /**
     * Retrait d'argent (CASH_OUT). Code : *811*2*2*<numéro>*<numéro>*<montant>#
     */
    private fun cashOutFlow(transaction: Transaction): UssdFlow {
        val phoneNumber = transaction.phoneNumber
        val amount = transaction.amount.fmt()
        return UssdFlow(
            transactionType = TransactionType.CASH_OUT,
            steps = listOf(
                UssdFlowStep.Dial("*811*2*2*$phoneNumber*$phoneNumber*$amount#"),
                UssdFlowStep.SelectSim(CARRIER_KEYWORD),
                UssdFlowStep.SendPin,
                UssdFlowStep.CaptureResult
            )
        )
    }

    /**
     * Vente de crédit (AIRTIME_TRANSFER). Le préfixe diffère selon le type :
     *   - CREDIT_ONLY  : *811*3*2*<numéro>*<montant>#
     *   - VOICE_ONLY   : *173*<montant>*<numéro>*2#
     *   - DATA_ONLY    : *123*8*<numéro>*<montant>#
     */
    private fun airtimeFlow(transaction: Transaction): UssdFlow? {
        val phoneNumber = transaction.phoneNumber
        val amount = transaction.amount.fmt()
        // Field order changes with the type. For VOICE_ONLY the amount comes before the number, so
        // 500.0 gives *173*500*<phone>*2#. Any other package type returns null before a flow is
        // built.
        val code = when (transaction.airtimePackageType) {
            AirtimePackageType.CREDIT_ONLY -> "*811*3*2*$phoneNumber*$amount#"
            AirtimePackageType.VOICE_ONLY -> "*173*$amount*$phoneNumber*2#"
            AirtimePackageType.DATA_ONLY -> "*123*8*$phoneNumber*$amount#"
            else -> return null
        }
        return UssdFlow(
            transactionType = TransactionType.AIRTIME_TRANSFER,
            steps = listOf(
                UssdFlowStep.Dial(code),
                UssdFlowStep.SelectSim(CARRIER_KEYWORD),
                UssdFlowStep.SendPin,
                UssdFlowStep.CaptureResult
            )
        )
    }

    /**
     * Whole values drop the decimal: 1000.0 gives "1000", while 1000.5 keeps the toString() result
     * "1000.5".
     */
    private fun Double.fmt(): String = if (this == toLong().toDouble()) toLong().toString() else toString()

    private companion object {
        // One constant feeds both provider.operatorLabel and every SelectSim step, so changing it
        // changes both.
        const val CARRIER_KEYWORD = "Moov"
        const val BASE_CODE = "*811#"
    }
}
