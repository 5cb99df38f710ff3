/*
 * Declares the scripted USSD menu paths for MTN Cote d'Ivoire and hands them out by transaction
 * type. The provider record and every Dial step read one base code constant, so editing it moves
 * the dial string and the provider together. Both flows are built once into a map when the catalog
 * is created. getFlow only looks them up, so types other than MONEY_TRANSFER and BALANCE_CHECK get
 * null, and repeated calls for one type return the same UssdFlow instance.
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
 * USSD flow catalog for MTN Cote d'Ivoire.
 * Base code: *133#
 */
class MtnCoteDIvoireFlowCatalog : UssdFlowCatalog {

    override val provider = UssdProvider(
        country = Country.COTE_DIVOIRE,
        operatorLabel = "MTN",
        baseCode = BASE_CODE
    )

    /**
     * Each list runs Dial, SIM choice, menu digit, then the inputs in the order the menu prompts
     * for them, ending in CaptureResult. Transfer sends number, amount, PIN after menu 1, while
     * balance sends only the PIN after menu 7, so swapping steps would feed a value to the wrong
     * prompt.
     */
    private val flows: Map<TransactionType, UssdFlow> = buildMap {
        put(
            TransactionType.MONEY_TRANSFER,
            UssdFlow(
                transactionType = TransactionType.MONEY_TRANSFER,
                steps = listOf(
                    UssdFlowStep.Dial(BASE_CODE),
                    UssdFlowStep.SelectSim("MTN"),
                    UssdFlowStep.SendMenuInput("1"),            // Transferer de l'argent
                    UssdFlowStep.SendPhoneNumber,               // Entrez le numero
                    UssdFlowStep.SendAmount,                    // Entrez le montant
                    UssdFlowStep.SendPin,                       // Entrez votre code PIN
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
                    UssdFlowStep.SendMenuInput("7"),            // Consulter le solde
                    UssdFlowStep.SendPin,                       // Entrez votre code PIN
                    UssdFlowStep.CaptureResult
                )
            )
        )
    }

    override fun getFlow(transaction: Transaction): UssdFlow? {
        return flows[transaction.transactionType]
    }

    private companion object {
        const val BASE_CODE = "*133#"
    }
}
