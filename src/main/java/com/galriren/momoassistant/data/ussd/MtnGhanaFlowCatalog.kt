/*
 * Maps six MTN Ghana transaction types to fixed USSD step scripts under one base code and returns
 * the script matching a transaction's type. All scripts are built once into a map at construction,
 * and getFlow is a plain lookup. Any type outside CASH_IN, CASH_OUT, AIRTIME_TRANSFER,
 * AGENT_PAYMENT, BALANCE_CHECK and COMMISSION_CHECK therefore yields null. Every script begins
 * with Dial and SelectSim and ends with CaptureResult, and its list order mirrors the order of the
 * menu prompts.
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
 * USSD flow catalog for MTN Ghana Mobile Money.
 * Base code: *171#
 */
class MtnGhanaFlowCatalog : UssdFlowCatalog {

    override val provider = UssdProvider(
        country = Country.GHANA,
        operatorLabel = "MTN",
        baseCode = BASE_CODE
    )

    private val flows: Map<TransactionType, UssdFlow> = buildMap {
        // CASH_IN goes through menu 3 then 1 and sends two phone numbers, sender first then
        // recipient, before amount and PIN. Both prompts use the identical SendPhoneNumber step,
        // so the two differ only by their position in the list.
        put(
            TransactionType.CASH_IN,
            UssdFlow(
                transactionType = TransactionType.CASH_IN,
                steps = listOf(
                    UssdFlowStep.Dial(BASE_CODE),
                    UssdFlowStep.SelectSim("MTN"),
                    UssdFlowStep.SendMenuInput("3"),            // Eload
                    UssdFlowStep.SendMenuInput("1"),            // From Mtn Mobile Money Account
                    UssdFlowStep.SendPhoneNumber,               // Senders number
                    UssdFlowStep.SendPhoneNumber,               // Recipients number
                    UssdFlowStep.SendAmount,                    // Amount
                    UssdFlowStep.SendPin,                       // PIN
                    UssdFlowStep.CaptureResult
                )
            )
        )
        // CASH_OUT has the same shape as CASH_IN but enters through menu 2 instead of 3.
        put(
            TransactionType.CASH_OUT,
            UssdFlow(
                transactionType = TransactionType.CASH_OUT,
                steps = listOf(
                    UssdFlowStep.Dial(BASE_CODE),
                    UssdFlowStep.SelectSim("MTN"),
                    UssdFlowStep.SendMenuInput("2"),            // Pay bill/send money
                    UssdFlowStep.SendMenuInput("1"),            // From MoMo Wallet
                    UssdFlowStep.SendPhoneNumber,               // Senders number
                    UssdFlowStep.SendPhoneNumber,               // Recipients number
                    UssdFlowStep.SendAmount,                    // Amount
                    UssdFlowStep.SendPin,                       // PIN
                    UssdFlowStep.CaptureResult
                )
            )
        )
        // AIRTIME_TRANSFER is the only flow here that asks for the amount before the numbers. Its
        // numbers come recipient first, then sender, so this order must not be copied from the
        // other flows.
        put(
            TransactionType.AIRTIME_TRANSFER,
            UssdFlow(
                transactionType = TransactionType.AIRTIME_TRANSFER,
                steps = listOf(
                    UssdFlowStep.Dial(BASE_CODE),
                    UssdFlowStep.SelectSim("MTN"),
                    UssdFlowStep.SendMenuInput("5"),            // Airtime & Bundle Top-up
                    UssdFlowStep.SendMenuInput("1"),            // From MoMo Wallet
                    UssdFlowStep.SendMenuInput("5"),            // airtime
                    UssdFlowStep.SendAmount,                    // Amount
                    UssdFlowStep.SendPhoneNumber,               // Recipients number
                    UssdFlowStep.SendPhoneNumber,               // Senders number
                    UssdFlowStep.SendPin,                       // PIN
                    UssdFlowStep.CaptureResult
                )
            )
        )
        // AGENT_PAYMENT follows menu 1 then 1 and is the only flow with a SendReference step,
        // placed after the amount for the description prompt.
        put(
            TransactionType.AGENT_PAYMENT,
            UssdFlow(
                transactionType = TransactionType.AGENT_PAYMENT,
                steps = listOf(
                    UssdFlowStep.Dial(BASE_CODE),
                    UssdFlowStep.SelectSim("MTN"),
                    UssdFlowStep.SendMenuInput("1"),            // Send Money
                    UssdFlowStep.SendMenuInput("1"),            // From MoMo Wallet
                    UssdFlowStep.SendPhoneNumber,               // Senders number
                    UssdFlowStep.SendPhoneNumber,               // Recipients number
                    UssdFlowStep.SendAmount,                    // Amount
                    UssdFlowStep.SendReference,                 // Description
                    UssdFlowStep.SendPin,                       // PIN
                    UssdFlowStep.CaptureResult
                )
            )
        )
        // Balance and commission checks both start under menu 7 and send no number or amount, only
        // menu digits and the PIN.
        put(
            TransactionType.BALANCE_CHECK,
            UssdFlow(
                transactionType = TransactionType.BALANCE_CHECK,
                steps = listOf(
                    UssdFlowStep.Dial(BASE_CODE),
                    UssdFlowStep.SelectSim("MTN"),
                    UssdFlowStep.SendMenuInput("7"),            // More
                    UssdFlowStep.SendMenuInput("1"),            // MoMo Balance
                    UssdFlowStep.SendPin,                       // PIN confirmation
                    UssdFlowStep.CaptureResult
                )
            )
        )
        // COMMISSION_CHECK goes one level deeper, 7 then 2 then 1, before the PIN.
        put(
            TransactionType.COMMISSION_CHECK,
            UssdFlow(
                transactionType = TransactionType.COMMISSION_CHECK,
                steps = listOf(
                    UssdFlowStep.Dial(BASE_CODE),
                    UssdFlowStep.SelectSim("MTN"),
                    UssdFlowStep.SendMenuInput("7"),            // More
                    UssdFlowStep.SendMenuInput("2"),            // Settings
                    UssdFlowStep.SendMenuInput("1"),            // Commission balance
                    UssdFlowStep.SendPin,                       // PIN confirmation
                    UssdFlowStep.CaptureResult
                )
            )
        )
    }

    /**
     * Returns the prebuilt instance, so repeated calls for one type give back the same UssdFlow
     * object.
     */
    override fun getFlow(transaction: Transaction): UssdFlow? {
        return flows[transaction.transactionType]
    }

    private companion object {
        /**
         * Also used as the provider's baseCode, keeping the dial steps and provider in agreement.
         */
        const val BASE_CODE = "*171#"
    }
}
