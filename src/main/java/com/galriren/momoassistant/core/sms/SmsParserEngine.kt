package com.galriren.momoassistant.core.sms

import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.sms.ExternalSubtype
import com.galriren.momoassistant.domain.model.sms.ParsedSms
import com.galriren.momoassistant.domain.model.sms.ParsedSmsConfidence
import com.galriren.momoassistant.domain.model.sms.deriveDirection
import com.galriren.momoassistant.domain.model.sms.normalizeCurrencyIso
import com.galriren.momoassistant.domain.model.SmsRecord

/**
 * Cœur du pipeline d'analyse : délègue au premier [SmsParser] reconnaissant le message,
 * puis enrichit la sortie (contexte SIM, compte marchand, sens, devise).
 */
class SmsParserEngine(
    private val parsers: List<SmsParser>,
    private val knownSimProvider: KnownSimProvider,
    private val merchantAccountProvider: MerchantAccountProvider,
) {
    suspend fun parse(sms: SmsRecord): ParsedSms? {
        // Parser order decides the result: the first parser whose canParse accepts the SMS wins.
        // If none accepts it, the result is null and no enrichment runs.
        val parser = parsers.firstOrNull { it.canParse(sms) } ?: return null
        val parsed = parser.parse(sms)
        // Derived fields must come last: the merchant step can rewrite transactionType and
        // externalSubtype, which deriveDirection reads.
        return parsed
            .applyKnownSimContext(sms)
            .applyMerchantAccountContext()
            .applyDerivedFields()
    }

    /**
     * Enrichit via la SIM connue de l'abonnement, uniquement si l'opérateur est
     * déterminé à `VERIFIED` — `operator`/`confidence` sont issus du même appel
     * [OperatorDetector]. Dans tous les autres cas, le résultat reste inchangé.
     */
    private suspend fun ParsedSms.applyKnownSimContext(sms: SmsRecord): ParsedSms {
        // Without a subscription id, or with no known SIM for it, the parsed result is returned
        // unchanged.
        val subscriptionId = sms.subscriptionId ?: return this
        val knownSim = knownSimProvider.findBySubscriptionId(subscriptionId) ?: return this
        // Detection runs against this single known SIM only, so VERIFIED means this SIM matched.
        val detection = OperatorDetector.detect(sms, listOf(knownSim))
        if (detection.confidence != ParsedSmsConfidence.VERIFIED) return this
        // The known SIM's simId and country take precedence, and the parsed values are kept only
        // where the SIM gives null.
        return copy(
            simId = knownSim.simId ?: simId,
            country = knownSim.country ?: country,
            detectedOperator = detection.operator,
            operatorConfidence = detection.confidence,
        )
    }

    private fun ParsedSms.applyDerivedFields(): ParsedSms =
        copy(
            direction = deriveDirection(transactionType, externalSubtype),
            currencyIso = normalizeCurrencyIso(currency),
        )

    /**
     * Requalifie un transfert entrant ou un paiement agent lorsque
     * [MerchantAccountProvider] reconnaît l'expéditeur (resp. le bénéficiaire) comme
     * un compte marchand :
     * - transfert entrant depuis un compte en transfert interne → transaction externe
     *   [ExternalSubtype.MERCHANT_INTERNAL_TRANSFER_IN] ;
     * - paiement agent vers un compte en transfert interne →
     *   [ExternalSubtype.MERCHANT_INTERNAL_TRANSFER_OUT], vers un compte de versement →
     *   [ExternalSubtype.MERCHANT_SETTLEMENT_TO_AGENT].
     *
     * Pas de correspondance → résultat inchangé.
     */
    private suspend fun ParsedSms.applyMerchantAccountContext(): ParsedSms =
        if (transactionType == TransactionType.INCOMING_TRANSFER) {
            val sender = sender ?: return this
            // Only INTERNAL_TRANSFER reclassifies an incoming transfer; a SETTLEMENT sender leaves
            // it an incoming transfer.
            if (merchantAccountProvider.classify(sender) == MerchantAccountKind.INTERNAL_TRANSFER) {
                // The receiver fields are cleared while the sender fields are kept as parsed.
                copy(
                    transactionType = TransactionType.EXTERNAL_TRANSACTION,
                    externalSubtype = ExternalSubtype.MERCHANT_INTERNAL_TRANSFER_IN,
                    receiver = null,
                    receiverPhone = null,
                    sender = sender,
                    senderPhone = senderPhone,
                )
            } else {
                this
            }
        } else if (transactionType == TransactionType.EXTERNAL_TRANSACTION &&
            externalSubtype == ExternalSubtype.AGENT_PAYMENT
        ) {
            // An agent payment with no receiver cannot be classified and stays unchanged.
            receiver?.let { candidate ->
                when (merchantAccountProvider.classify(candidate)) {
                    MerchantAccountKind.INTERNAL_TRANSFER -> copy(
                        externalSubtype = ExternalSubtype.MERCHANT_INTERNAL_TRANSFER_OUT,
                    )
                    MerchantAccountKind.SETTLEMENT -> copy(
                        externalSubtype = ExternalSubtype.MERCHANT_SETTLEMENT_TO_AGENT,
                    )
                    null -> this
                }
            } ?: this
        } else {
            this
        }
}
