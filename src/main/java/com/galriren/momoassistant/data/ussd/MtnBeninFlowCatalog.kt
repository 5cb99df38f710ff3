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
 * Catalogue des flows USSD pour MTN Bénin.
 *
 * Les types de transactions gérés :
 * - CASH_IN → Envoi d'argent  (menu principal 3 → 1)
 * - CASH_OUT → Retrait Mobile Money  (code direct *840*54*<numéro>*<montant>#)
 * - AIRTIME_TRANSFER → Envoi de crédit  (code direct selon forfait, sinon menu principal 5 → 1)
 * - AGENT_PAYMENT → Paiement agent  (menu principal 8)
 * - BALANCE_CHECK  → Consultation du solde  (menu principal 1)
 * - COMMISSION_CHECK → Consultation des commissions  (menu principal 6 → 2)
 */
class MtnBeninFlowCatalog : UssdFlowCatalog {

    override val provider: UssdProvider = UssdProvider(
        country = Country.BENIN,
        operatorLabel = "MTN",
        baseCode = BASE_CODE
    )

    // Flows de base indépendants du montant (le montant vient de transaction.amount)
    private val flows: Map<TransactionType, UssdFlow> = mapOf(

        // === CASH_IN — Envoi d'argent ===
        // *840# → SIM → 3 → 1 → receiver → receiver(confirm) → amount → reference → pin
        TransactionType.CASH_IN to UssdFlow(
            transactionType = TransactionType.CASH_IN,
            steps = listOf(
                UssdFlowStep.Dial(BASE_CODE),
                UssdFlowStep.SelectSim(carrierKeyword = "MTN"),
                UssdFlowStep.SendMenuInput("3"),   // Services financiers
                UssdFlowStep.SendMenuInput("1"),   // Envoi d'argent
                UssdFlowStep.SendPhoneNumber,      // [phone] receiver initial
                UssdFlowStep.SendPhoneNumber,      // [phone] confirmation
                UssdFlowStep.SendAmount,           // [amount]
                UssdFlowStep.SendReference,        // [reference]
                UssdFlowStep.SendPin,              // code confidentiel
                UssdFlowStep.CaptureResult,
            )
        ),

        // === AIRTIME_TRANSFER — Envoi de crédit téléphonique ===
        // Flow interactif utilisé quand aucun flow direct par forfait ne s'applique.
        // Menu principal 5 → 1 (Envoyer crédit) → bénéficiaire → montant → code secret
        TransactionType.AIRTIME_TRANSFER to UssdFlow(
            transactionType = TransactionType.AIRTIME_TRANSFER,
            steps = listOf(
                UssdFlowStep.Dial(BASE_CODE),
                UssdFlowStep.SelectSim(carrierKeyword = "MTN"),
                UssdFlowStep.SendMenuInput("5"),   // Transfert de crédit
                UssdFlowStep.SendMenuInput("1"),   // Envoyer crédit
                UssdFlowStep.SendPhoneNumber,      // Numéro du bénéficiaire
                UssdFlowStep.SendPhoneNumber,      // Confirmation
                UssdFlowStep.SendAmount,           // Montant
                UssdFlowStep.SendPin,              // Code secret
                UssdFlowStep.CaptureResult
            )
        ),

        // === AGENT_PAYMENT — Paiement agent ===
        TransactionType.AGENT_PAYMENT to UssdFlow(
            transactionType = TransactionType.AGENT_PAYMENT,
            steps = listOf(
                UssdFlowStep.Dial(BASE_CODE),
                UssdFlowStep.SelectSim(carrierKeyword = "MTN"),
                UssdFlowStep.SendMenuInput("8"),
                UssdFlowStep.SendPhoneNumber,
                UssdFlowStep.SendPhoneNumber,
                UssdFlowStep.SendAmount,
                UssdFlowStep.SendReference,
                UssdFlowStep.SendPin,
                UssdFlowStep.CaptureResult
            )
        ),

        // === BALANCE_CHECK — Consultation du solde ===
        TransactionType.BALANCE_CHECK to UssdFlow(
            transactionType = TransactionType.BALANCE_CHECK,
            steps = listOf(
                UssdFlowStep.Dial(BASE_CODE),
                UssdFlowStep.SelectSim(carrierKeyword = "MTN"),
                UssdFlowStep.SendMenuInput("1"),   // Consulter mon solde
                UssdFlowStep.SendPin,              // Code secret
                UssdFlowStep.CaptureResult
            )
        ),

        // === COMMISSION_CHECK — Consultation des commissions ===
        TransactionType.COMMISSION_CHECK to UssdFlow(
            transactionType = TransactionType.COMMISSION_CHECK,
            steps = listOf(
                UssdFlowStep.Dial(BASE_CODE),
                UssdFlowStep.SelectSim(carrierKeyword = "MTN"),
                UssdFlowStep.SendMenuInput("6"),
                UssdFlowStep.SendMenuInput("2"),
                UssdFlowStep.SendPin,              // Code secret
                UssdFlowStep.CaptureResult
            )
        ),
    )

    /**
     * CASH_OUT has no entry in flows, so it is always built from the transaction.
     */
    override fun getFlow(transaction: Transaction): UssdFlow? {
        // Pour CASH_OUT et AIRTIME_TRANSFER, la construction dépend d'autres
        // champs (phone, airtime_package, montant).
        if (transaction.transactionType == TransactionType.CASH_OUT) {
            return cashOutFlow(transaction)
        }
        // A direct flow is used when one applies. When getAirtimeFlow returns null, the
        // interactive AIRTIME_TRANSFER entry from flows is used.
        if (transaction.transactionType == TransactionType.AIRTIME_TRANSFER) {
            // Forfait connu et montant reconnu → flow direct ; sinon fallback
            // sur le flow interactif par sous-menu.
            getAirtimeFlow(transaction)?.let { return it }
        }
        // Types with no entry in flows, other than CASH_OUT, get null.
        return flows[transaction.transactionType]
    }

    /**
     * Retrait Mobile Money (CASH_OUT) — flow direct via USSD composé avec amount
     * et phone préremplis dans le code :
     *   *840*54*<phone>*<amount># → SIM → [reference] → [pin] → résultat
     */
    private fun cashOutFlow(transaction: Transaction): UssdFlow {
        // The phone number is placed into the dial string unchanged.
        val phone = transaction.phoneNumber
        val amount = formatAmount(transaction.amount)
        // For example, an amount of 5000.0 gives "*840*54*<phone>*5000#".
        val code = "*840*54*$phone*$amount#"
        // Phone and amount are already in the dialled code, so this flow has no SendPhoneNumber or
        // SendAmount step. It only prompts for a reference and the PIN.
        return UssdFlow(
            transactionType = TransactionType.CASH_OUT,
            steps = listOf(
                UssdFlowStep.Dial(code),
                UssdFlowStep.SelectSim(carrierKeyword = "MTN"),
                UssdFlowStep.SendReference,    // commentaire
                UssdFlowStep.SendPin,          // code secret
                UssdFlowStep.CaptureResult
            )
        )
    }

    // Montant entier sans décimale (ex. 5000.0 → "5000")
    private fun formatAmount(amount: Double): String {
        // toLong truncates toward zero. When the truncated value equals the amount, the amount is
        // whole and is printed without ".0": 5000.0 gives "5000". 2500.5 gives "2500.5" through
        // Double.toString.
        val asLong = amount.toLong()
        return if (amount == asLong.toDouble()) asLong.toString() else amount.toString()
    }

    /**
     * Envoi de crédit (AIRTIME_TRANSFER) — flow direct via USSD composé :
     *   *840*<code>*1*<phone># → SIM → [menu] → [sous-menu] → [pin] → résultat
     *
     *   Code 173 — voix seulement
     *   Code 172 — voix + internet (mêmes montants que 173)
     *   Code 123 — internet seulement
     *
     * Retourne null si aucun forfait, CREDIT_ONLY, ou montant non mappé :
     * l'appelant utilise alors le flow interactif.
     */
    private fun getAirtimeFlow(transaction: Transaction): UssdFlow? {
        val amount = transaction.amount
        val packageType = transaction.airtimePackageType
        val phone = transaction.phoneNumber

        // Every branch that has no menu pair for the amount returns null from the whole function,
        // which leads to the interactive fallback.
        return when (packageType) {
            // Voix seulement (code 173)
            AirtimePackageType.VOICE_ONLY -> {
                // Amounts are compared exactly, so 100.0 is mapped but 100.5 is not. The first
                // value is the menu choice and the second is the option inside it: 500.0 gives "2"
                // then "1".
                val (first, second) = when {
                    amount == 100.0 -> "1" to "1"
                    amount == 150.0 -> "1" to "2"
                    amount == 200.0 -> "1" to "3"
                    amount == 500.0 -> "2" to "1"
                    amount == 2500.0 -> "2" to "2"
                    amount == 5000.0 -> "2" to "3"
                    else -> return null
                }
                // The phone number is in the dial code and the amount is chosen through the two
                // menu inputs, so only the PIN is asked for afterwards.
                UssdFlow(
                    transactionType = TransactionType.AIRTIME_TRANSFER,
                    steps = listOf(
                        UssdFlowStep.Dial("*840*173*1*$phone#"),
                        UssdFlowStep.SelectSim(carrierKeyword = "MTN"),
                        UssdFlowStep.SendMenuInput(first),
                        UssdFlowStep.SendMenuInput(second),
                        UssdFlowStep.SendPin,
                        UssdFlowStep.CaptureResult
                    )
                )
            }
            // Voix + internet (code 172) — mêmes montants que 173
            AirtimePackageType.VOICE_AND_DATA -> {
                // This table is identical to the VOICE_ONLY one. Only the dial code 172 differs,
                // so a change to one table must be checked against the other.
                val (first, second) = when {
                    amount == 100.0 -> "1" to "1"
                    amount == 150.0 -> "1" to "2"
                    amount == 200.0 -> "1" to "3"
                    amount == 500.0 -> "2" to "1"
                    amount == 2500.0 -> "2" to "2"
                    amount == 5000.0 -> "2" to "3"
                    else -> return null
                }
                UssdFlow(
                    transactionType = TransactionType.AIRTIME_TRANSFER,
                    steps = listOf(
                        UssdFlowStep.Dial("*840*172*1*$phone#"),
                        UssdFlowStep.SelectSim(carrierKeyword = "MTN"),
                        UssdFlowStep.SendMenuInput(first),
                        UssdFlowStep.SendMenuInput(second),
                        UssdFlowStep.SendPin,
                        UssdFlowStep.CaptureResult
                    )
                )
            }
            // Internet seulement (code 123)
            AirtimePackageType.DATA_ONLY -> {
                // DATA_ONLY uses its own table. 150.0 is not mapped here, while 750.0, 1000.0,
                // 10000.0 and 15000.0 are. 5000.0 gives "4" then "1".
                val (first, second) = when {
                    amount == 100.0 -> "1" to "1"
                    amount == 200.0 -> "1" to "2"
                    amount == 500.0 -> "1" to "3"
                    amount == 750.0 -> "1" to "4"
                    amount == 1000.0 -> "2" to "1"
                    amount == 2500.0 -> "2" to "2"
                    amount == 5000.0 -> "4" to "1"
                    amount == 10000.0 -> "4" to "2"
                    amount == 15000.0 -> "4" to "3"
                    else -> return null
                }
                UssdFlow(
                    transactionType = TransactionType.AIRTIME_TRANSFER,
                    steps = listOf(
                        UssdFlowStep.Dial("*840*123*1*$phone#"),
                        UssdFlowStep.SelectSim(carrierKeyword = "MTN"),
                        UssdFlowStep.SendMenuInput(first),
                        UssdFlowStep.SendMenuInput(second),
                        UssdFlowStep.SendPin,
                        UssdFlowStep.CaptureResult
                    )
                )
            }
            // CREDIT_ONLY and a missing package both return null, so AIRTIME_TRANSFER falls back
            // to the interactive flow in flows.
            AirtimePackageType.CREDIT_ONLY -> null  // Géré par le flow interactif
            null -> null
        }
    }

    private companion object {
        /**
         * Only the interactive flows dial this code. The CASH_OUT and direct airtime codes also
         * start with "*840*" but are built separately.
         */
        const val BASE_CODE = "*840#"
    }
}
