/*
 * Builds USSD step sequences for Celtiis in Benin. getFlow picks a builder by transaction type,
 * and each builder puts the phone number and amount straight into the dialled code, then adds SIM
 * selection, PIN entry and result capture. Airtime sales branch again by package type. Voice-only
 * and voice-and-data packages are accepted only at fixed amounts, and each amount maps to a
 * category placed in the dial string and an option sent later as a menu reply. Any unsupported
 * type, package type or amount returns null instead of a flow, so callers must read null as
 * unavailable for this operator.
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
 * [UssdFlowCatalog] pour Celtiis (Bénin).
 */
class CeltisBeninFlowCatalog : UssdFlowCatalog {

    /**
     * The operator label matches the carrierKeyword given to SelectSim in every flow below, so
     * both name the same SIM.
     */
    override val provider = UssdProvider(
        country = Country.BENIN,
        operatorLabel = "Celtiis",
        baseCode = "*889#"
    )

    /**
     * Only three transaction types are mapped here, and any other type, such as a balance check,
     * returns null.
     */
    override fun getFlow(transaction: Transaction): UssdFlow? = when (transaction.transactionType) {
        TransactionType.CASH_IN -> cashInFlow(transaction)
        TransactionType.CASH_OUT -> cashOutFlow(transaction)
        TransactionType.AIRTIME_TRANSFER -> airtimeFlow(transaction)
        else -> null
    }

    /**
     * Flux pour transfert d'argent (CASH_IN).
     * Code: *889*3*1*2*<numéro>*<montant>#
     */
    private fun cashInFlow(transaction: Transaction): UssdFlow {
        // Montant sans décimales lorsqu'il est entier
        val amount = if (transaction.amount == transaction.amount.toLong().toDouble()) {
            // Example: 2500.0 becomes "2500", so the code ends with *2500#, while 2500.5 takes the
            // else branch and stays "2500.5".
            transaction.amount.toLong().toString()
        } else {
            transaction.amount.toString()
        }
        // The whole request is encoded in the Dial string, so no SendPhoneNumber or SendAmount
        // step follows. Only SIM choice, PIN and result capture remain.
        return UssdFlow(
            transactionType = TransactionType.CASH_IN,
            steps = listOf(
                UssdFlowStep.Dial("*889*3*1*2*${transaction.phoneNumber}*$amount#"),
                UssdFlowStep.SelectSim(carrierKeyword = "Celtiis"),
                UssdFlowStep.SendPin,
                UssdFlowStep.CaptureResult
            )
        )
    }

    /**
     * Flux pour retrait d'argent (CASH_OUT).
     * Code: *889*40*<numéro>*<montant>#
     */
    private fun cashOutFlow(transaction: Transaction): UssdFlow {
        // Montant sans décimales lorsqu'il est entier
        val amount = if (transaction.amount == transaction.amount.toLong().toDouble()) {
            transaction.amount.toLong().toString()
        } else {
            transaction.amount.toString()
        }
        // Same step shape as cashInFlow, with only the dial prefix changed.
        return UssdFlow(
            transactionType = TransactionType.CASH_OUT,
            steps = listOf(
                UssdFlowStep.Dial("*889*40*${transaction.phoneNumber}*$amount#"),
                UssdFlowStep.SelectSim(carrierKeyword = "Celtiis"),
                UssdFlowStep.SendPin,
                UssdFlowStep.CaptureResult
            )
        )
    }

    /**
     * Flux pour vente de crédit (AIRTIME_TRANSFER).
     */
    private fun airtimeFlow(transaction: Transaction): UssdFlow? {
        val amount = transaction.amount
        val type = transaction.airtimePackageType
        val phone = transaction.phoneNumber

        // Any package type not listed below, including a null one, reaches else and yields null.
        return when (type) {
            AirtimePackageType.VOICE_ONLY -> {
                // Amounts are matched by exact Double equality. 500.0 gives category "2" and
                // option "1", while 499.99 or any unlisted amount makes airtimeFlow return null.
                val (category, option) = when (amount) {
                    100.0 -> "1" to "1"
                    150.0 -> "1" to "2"
                    200.0 -> "1" to "3"
                    500.0 -> "2" to "1"
                    1000.0 -> "2" to "2"
                    1500.0 -> "2" to "3"
                    2000.0 -> "2" to "4"
                    2500.0 -> "2" to "5"
                    5000.0 -> "3" to "1"
                    10000.0 -> "3" to "2"
                    else -> return null
                }
                // Trace for 500.0: dial *889*173*<phone>*2#, select the Celtiis SIM, answer the
                // menu with "1", then send the PIN. The menu reply comes before the PIN because
                // the steps run in this order.
                UssdFlow(
                    transactionType = TransactionType.AIRTIME_TRANSFER,
                    steps = listOf(
                        UssdFlowStep.Dial("*889*173*$phone*$category#"),
                        UssdFlowStep.SelectSim(carrierKeyword = "Celtiis"),
                        UssdFlowStep.SendMenuInput(option),
                        UssdFlowStep.SendPin,
                        UssdFlowStep.CaptureResult
                    )
                )
            }
            AirtimePackageType.VOICE_AND_DATA -> {
                // This is a separate table. 150.0 is valid in both tables, but here it maps to
                // option "1" and in the voice-only table to option "2".
                val (category, option) = when (amount) {
                    150.0 -> "1" to "1"
                    300.0 -> "1" to "2"
                    500.0 -> "1" to "3"
                    900.0 -> "2" to "1"
                    1300.0 -> "2" to "2"
                    2500.0 -> "2" to "3"
                    5000.0 -> "3" to "1"
                    else -> return null
                }
                // Same steps as the voice-only flow, but the dial prefix differs and the category
                // closes *849*172*<phone>*<category>#.
                UssdFlow(
                    transactionType = TransactionType.AIRTIME_TRANSFER,
                    steps = listOf(
                        UssdFlowStep.Dial("*849*172*$phone*$category#"),
                        UssdFlowStep.SelectSim(carrierKeyword = "Celtiis"),
                        UssdFlowStep.SendMenuInput(option),
                        UssdFlowStep.SendPin,
                        UssdFlowStep.CaptureResult
                    )
                )
            }
            // Credit sales take any amount, because no table limits the value here.
            AirtimePackageType.CREDIT_ONLY -> {
                val whole = amount.toLong()
                // Same whole-number formatting as cashInFlow: 300.0 dials *849*50*<phone>*1*300#.
                val formatted = if (amount == whole.toDouble()) whole.toString() else amount.toString()
                // There is no SendMenuInput step, because the amount is already in the dial
                // string.
                UssdFlow(
                    transactionType = TransactionType.AIRTIME_TRANSFER,
                    steps = listOf(
                        UssdFlowStep.Dial("*849*50*$phone*1*$formatted#"),
                        UssdFlowStep.SelectSim(carrierKeyword = "Celtiis"),
                        UssdFlowStep.SendPin,
                        UssdFlowStep.CaptureResult
                    )
                )
            }
            else -> null
        }
    }
}
