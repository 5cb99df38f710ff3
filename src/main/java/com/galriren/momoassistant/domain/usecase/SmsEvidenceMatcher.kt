package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.core.contact.NetworkDetector
import com.galriren.momoassistant.domain.model.ReconciliationEvidence
import com.galriren.momoassistant.domain.model.ReconciliationSource
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.sms.ExternalSubtype
import com.galriren.momoassistant.domain.model.sms.ParsedSms
import com.galriren.momoassistant.domain.model.sms.toTransactionType
import kotlin.math.abs

/**
 * Matching SMS -> transaction, appliqué aux lignes en attente de type
 * `TransactionType.CASH_IN`, `TransactionType.CASH_OUT`, `TransactionType.AGENT_PAYMENT`
 * ou `TransactionType.MERCHANT_PAYMENT`.
 *
 * Seuls les SMS `EXTERNAL_TRANSACTION` dont le sous-type correspond au type de transaction
 * (ou un paiement agent attendu comme paiement commerçant) sont pris en compte.
 *
 * Stratégie par niveau de confiance décroissant :
 *
 * **Niveau 1 (référence) :** la référence du SMS égale la référence de la transaction,
 * puis, à défaut, son `transactionUid`.
 *
 * **Niveau 2 (montant) :** pour les Retraits, un unique SMS Retrait sur (numéro, montant),
 * puis un unique SMS Retrait sans numéro sur le montant seul ; plusieurs correspondances
 * laissent la transaction en attente. Pour les autres types, le premier SMS de même
 * sous-type et de même montant (tolérance 0,01).
 *
 * Sans correspondance, la preuve renvoyée ne porte aucun statut (`null`) et donne la raison
 * de l'abstention.
 */
object SmsEvidenceMatcher {

    // Types de transaction susceptibles d'avoir une preuve SMS correspondante
    private val RECONCILABLE_TYPES = setOf(
        TransactionType.CASH_IN,
        TransactionType.CASH_OUT,
        TransactionType.AGENT_PAYMENT,
        TransactionType.MERCHANT_PAYMENT
    )

    // Tolérance de comparaison des montants.
    private const val AMOUNT_TOLERANCE = 0.01

    /**
     * @param transaction la ligne en attente à rapprocher.
     * @param candidates  SMS déjà parsés parmi lesquels chercher la correspondance.
     * @return            une [ReconciliationEvidence] transportant soit un statut déterminé,
     *                    soit une raison d'abstention.
     */
    fun match(
        transaction: Transaction,
        candidates: List<ParsedSms>
    ): ReconciliationEvidence {
        // Type sans sous-type SMS connu : abstention
        if (transaction.transactionType !in RECONCILABLE_TYPES) {
            // A null status tells the engine to move on to the next piece of evidence.
            return ReconciliationEvidence(
                source = ReconciliationSource.SMS,
                status = null,
                reason = "Aucun subtype SMS connu pour ${transaction.transactionType} (aucun exemple réel fourni)"
            )
        }

        // Niveau 1 : Correspondance exacte par référence captée (bornée par le sous-type)
        val byReference = candidates.firstOrNull { 
            // Candidate order decides which SMS wins. A blank transaction reference never matches,
            // so a blank SMS reference cannot reconcile.
            it.transactionType == TransactionType.EXTERNAL_TRANSACTION &&
                it.externalSubtype?.canReconcile(transaction.transactionType) == true &&
                transaction.reference.isNotBlank() && 
                it.reference == transaction.reference 
        }
        // The reference match returns before the uid check, so it outranks the uid.
        if (byReference != null) {
            return ReconciliationEvidence(
                source = ReconciliationSource.SMS,
                status = TransactionStatus.SUCCESS,
                reason = "SMS trouvé (subtype ${byReference.externalSubtype}, référence ${transaction.reference}, +${byReference.receivedAt - transaction.createdAt}ms)",
                externalEvidenceId = byReference.reference,
                externalEvidenceIsSynthetic = byReference.isSyntheticReference
            )
        }

        // Niveau 1b : Correspondance exacte par uid de transaction
        val byUid = candidates.firstOrNull {
            // The uid is compared against the SMS reference field. A blank uid is skipped, like a
            // blank reference.
            it.transactionType == TransactionType.EXTERNAL_TRANSACTION &&
                it.externalSubtype?.canReconcile(transaction.transactionType) == true &&
                transaction.transactionUid.isNotBlank() &&
                it.reference == transaction.transactionUid
        }
        if (byUid != null) {
            return ReconciliationEvidence(
                source = ReconciliationSource.SMS,
                status = TransactionStatus.SUCCESS,
                reason = "SMS trouvé (subtype ${byUid.externalSubtype}, transactionUid ${transaction.transactionUid}, +${byUid.receivedAt - transaction.createdAt}ms)",
                externalEvidenceId = byUid.reference,
                externalEvidenceIsSynthetic = byUid.isSyntheticReference
            )
        }

        // Niveau 2 : Corrélation par montant et temporelle
        // Pour CASH_OUT : on exige d'abord (numéro, montant) ; plusieurs correspondances restent ambiguës.
        if (transaction.transactionType == TransactionType.CASH_OUT) {
            // Both numbers go through NetworkDetector.localPart, so the transaction number and the
            // SMS receiver number are compared in the same form.
            val phoneAmount = cashOutPhoneAmountMatches(
                NetworkDetector.localPart(transaction.phoneNumber), transaction.amount, candidates
            )
            // This succeeds only with exactly one match after dedupe. Copies of the same SMS
            // reference count once.
            phoneAmount.singleOrNull()?.let { sms ->
                return ReconciliationEvidence(
                    source = ReconciliationSource.SMS,
                    status = TransactionStatus.SUCCESS,
                    reason = "SMS Retrait trouvé (numéro+montant, +${sms.receivedAt - transaction.createdAt}ms)",
                    externalEvidenceId = sms.reference,
                    externalEvidenceIsSynthetic = sms.isSyntheticReference
                )
            }
            // Two or more distinct references with the same number and amount return no status.
            // The amount-only fallback is not tried then, so the transaction stays pending.
            if (phoneAmount.size > 1) {
                return ReconciliationEvidence(
                    source = ReconciliationSource.SMS,
                    status = null,
                    reason = "${phoneAmount.size} SMS Retrait correspondent au même numéro+montant -- ambigu, reste PENDING"
                )
            }

            // Repli : SMS Retrait sans numéro ; seul un montant strictement unique réconcilie
            val amountOnly = cashOutAmountOnlyMatches(transaction.amount, candidates)
            // This is reached only when no SMS matched on number and amount.
            amountOnly.singleOrNull()?.let { sms ->
                return ReconciliationEvidence(
                    source = ReconciliationSource.SMS,
                    status = TransactionStatus.SUCCESS,
                    reason = "SMS Retrait trouvé (montant seul, gabarit sans numéro, +${sms.receivedAt - transaction.createdAt}ms)",
                    externalEvidenceId = sms.reference,
                    externalEvidenceIsSynthetic = sms.isSyntheticReference
                )
            }
            // Several distinct references with the same amount and no number are ambiguous, so no
            // status is returned.
            if (amountOnly.size > 1) {
                return ReconciliationEvidence(
                    source = ReconciliationSource.SMS,
                    status = null,
                    reason = "${amountOnly.size} SMS Retrait (montant seul, sans numéro) correspondent -- ambigu, reste PENDING"
                )
            }
        } else {
            // For non-cash-out types the first candidate in list order wins, with no ambiguity
            // count. An AGENT_PAYMENT SMS can match a MERCHANT_PAYMENT transaction through
            // canReconcile.
            candidates
                .firstOrNull {
                    // The check is strictly under 0.01: 100.00 against 100.004 matches, but 100.00
                    // against 100.02 does not.
                    it.transactionType == TransactionType.EXTERNAL_TRANSACTION &&
                        it.externalSubtype?.canReconcile(transaction.transactionType) == true &&
                        it.amount != null &&
                        abs(it.amount - transaction.amount) < AMOUNT_TOLERANCE
                }
                ?.let { sms -> 
                    return ReconciliationEvidence(
                        source = ReconciliationSource.SMS,
                        status = TransactionStatus.SUCCESS,
                        reason = "SMS trouvé par corrélation temporelle (subtype ${sms.externalSubtype}, montant ${transaction.amount}, +${sms.receivedAt - transaction.createdAt}ms)",
                        externalEvidenceId = sms.reference,
                        externalEvidenceIsSynthetic = sms.isSyntheticReference
                    )
                }
        }

        // Aucun SMS correspondant trouvé
        return ReconciliationEvidence(
            source = ReconciliationSource.SMS,
            status = null,
            reason = "Aucun SMS correspondant trouvé dans la fenêtre de temps"
        )
    }

    // Niveau 2 Retrait (à portée du module) : ne retient que les SMS Retrait
    // matchant (local-part du numéro destinataire + montant), dédoublés par référence.
    internal fun cashOutPhoneAmountMatches(
        transactionPhoneLocalPart: String,
        transactionAmount: Double,
        candidates: List<ParsedSms>
    ): List<ParsedSms> {
        // Only the exact CASH_OUT subtype is kept here, not the wider canReconcile rule. SMS
        // without a receiver number are left for the amount-only fallback.
        val matched = candidates.filter {
            it.transactionType == TransactionType.EXTERNAL_TRANSACTION &&
                it.externalSubtype == ExternalSubtype.CASH_OUT &&
                it.amount != null && abs(it.amount - transactionAmount) < AMOUNT_TOLERANCE &&
                it.receiverPhone != null &&
                NetworkDetector.localPart(it.receiverPhone) == transactionPhoneLocalPart
        }
        // The dedupe runs after filtering, so the caller's size checks count distinct references.
        return dedupeByExternalReference(matched)
    }

    // Repli Retrait à portée du module : montant seul, restreint aux SMS Retrait SANS
    // numéro, dédoublés par référence.
    internal fun cashOutAmountOnlyMatches(
        transactionAmount: Double,
        candidates: List<ParsedSms>
    ): List<ParsedSms> {
        // SMS that carry a receiver number are never used here, even if their number differed from
        // the transaction's. Only number-less SMS qualify.
        val matched = candidates.filter {
            it.transactionType == TransactionType.EXTERNAL_TRANSACTION &&
                it.externalSubtype == ExternalSubtype.CASH_OUT &&
                it.receiverPhone == null &&
                it.amount != null && abs(it.amount - transactionAmount) < AMOUNT_TOLERANCE
        }
        return dedupeByExternalReference(matched)
    }

    // Garde le premier SMS pour chaque référence.
    internal fun dedupeByExternalReference(candidates: List<ParsedSms>): List<ParsedSms> =
        candidates.distinctBy { it.reference }

    // SMS externe compatible avec une ligne locale pending.
    private fun ExternalSubtype.canReconcile(transactionType: TransactionType): Boolean =
        toTransactionType() == transactionType ||
            (this == ExternalSubtype.AGENT_PAYMENT && transactionType == TransactionType.MERCHANT_PAYMENT)
}
