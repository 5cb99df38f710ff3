package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import android.util.Log
import com.galriren.momoassistant.core.finance.reservation.FundsReservationService
import com.galriren.momoassistant.core.sms.SmsEvidenceSource
import com.galriren.momoassistant.core.sms.SmsParserEngine
import com.galriren.momoassistant.core.ussd.UssdResultClassifier
import com.galriren.momoassistant.domain.model.ReconciliationEvidence
import com.galriren.momoassistant.domain.model.ReconciliationSource
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionUpdateOutcome
import com.galriren.momoassistant.domain.repository.TransactionRepository
import kotlinx.coroutines.flow.first

/**
 * A CASH_OUT classified SUCCESS from text alone is not trusted without explicit
 * success evidence in [resultMessage]; in that case null is returned so the
 * transaction stays unresolved. Otherwise [classified] is returned unchanged.
 */
fun effectiveTextEvidenceStatus(
    classified: TransactionStatus?,
    transactionType: TransactionType,
    resultMessage: String?
): TransactionStatus? =
    if (classified == TransactionStatus.SUCCESS &&
        transactionType == TransactionType.CASH_OUT &&
        !hasCashOutSuccessEvidence(resultMessage)
    ) null else classified

/**
 * Rapproche les transactions encore [TransactionStatus.PENDING] avec d'autres preuves (SMS
 * entrants ou réponses USSD déjà stockées) pour les faire aboutir ou échouer.
 *
 * Sur décision persistée, [fundsReservationService] résout la réservation de fonds liée à la
 * transaction.
 */
class ReconcilePendingTransactionsUseCase(
    private val transactionRepository: TransactionRepository,
    private val smsEvidenceReader: SmsEvidenceSource,
    private val learnContactFromTransactionUseCase: LearnContactFromTransactionUseCase,
    private val smsParserEngine: SmsParserEngine,
    private val fundsReservationService: FundsReservationService,
) : PendingReconciliationTrigger {

    /**
     * Rapproche une seule transaction, à la demande.
     *
     * Retourne `true` si la transaction a effectivement progressé depuis [TransactionStatus.PENDING]
     * vers un état final, `false` sinon (cible introuvable, plus en PENDING, ou aucune preuve
     * fiable trouvée, ou écriture rejetée).
     */
    suspend fun reconcileOne(transactionId: Long): Boolean {
        val transaction = transactionRepository.getById(transactionId) ?: return false
        // A transaction that has left PENDING is never re-evaluated. No evidence is gathered for
        // it.
        if (transaction.status != TransactionStatus.PENDING) return false
        val evidence = collectEvidence(transaction)
        return applyDecision(transaction, evidence)
    }

    /**
     * This works on a single snapshot, the first emission of the PENDING list. Transactions that
     * become pending during the loop wait for the next call.
     */
    override suspend fun reconcileAllPending(): ReconciliationSummary {
        val pendingTransactions = transactionRepository
            .getByStatus(TransactionStatus.PENDING)
            .first()
        var changedCount = 0
        for (transaction in pendingTransactions) {
            val evidence = collectEvidence(transaction)
            // Only writes reported as persisted are counted. Rejected writes and missing evidence
            // leave the count unchanged.
            if (applyDecision(transaction, evidence)) changedCount++
        }
        // The changed count comes first, then the number of transactions examined.
        return ReconciliationSummary(changedCount, pendingTransactions.size)
    }

    /**
     * The list order is the priority order handed to the engine: SMS evidence first, then the
     * stored USSD text.
     */
    private suspend fun collectEvidence(transaction: Transaction): List<ReconciliationEvidence> = listOf(
        smsEvidence(transaction),
        textEvidence(transaction),
    )

    private suspend fun smsEvidence(transaction: Transaction): ReconciliationEvidence {
        // Without the permission, the SMS entry carries a null status and no inbox query is made.
        // Only the USSD text can then produce a status.
        if (!smsEvidenceReader.hasPermission()) {
            return ReconciliationEvidence(
                source = ReconciliationSource.SMS,
                status = null,
                reason = "Permission READ_SMS non accordée",
            )
        }
        // The window is asymmetric around creation time. With createdAt = 1_000_000 ms, messages
        // from 940_000 to 1_600_000 are queried: one minute before, ten minutes after.
        val candidates = smsEvidenceReader.querySmsInWindow(
            transaction.createdAt - SMS_WINDOW_BEFORE_MS,
            transaction.createdAt + SMS_WINDOW_AFTER_MS,
        )
        // SMS the parser cannot read are discarded. The matcher still runs on an empty list.
        val parsedCandidates = candidates.mapNotNull { smsParserEngine.parse(it) }
        return SmsEvidenceMatcher.match(transaction, parsedCandidates)
    }

    private fun textEvidence(transaction: Transaction): ReconciliationEvidence {
        // Reclassifie toujours depuis le texte USSD déjà stocké sur la transaction.
        val status = effectiveTextEvidenceStatus(
            classified = UssdResultClassifier.classify(transaction.resultMessage),
            transactionType = transaction.transactionType,
            resultMessage = transaction.resultMessage,
        )
        return if (status != null) ReconciliationEvidence(
            source = ReconciliationSource.USSD_TEXT,
            status = status,
            reason = "Reclassification du texte USSD déjà stocké : \"${transaction.resultMessage}\"",
        ) else ReconciliationEvidence(
            source = ReconciliationSource.USSD_TEXT,
            status = null,
            reason = "Texte USSD stocké toujours non reconnu par le classifieur",
        )
    }

    /**
     * Applique la décision unique de [TransactionReconciliationEngine] à [transaction].
     *
     * S'appuie sur [TransactionRepository.update] et n'appelle les effets de bord qui suivent
     * (apprentissage de contact, résolution de réservation) que si l'écriture a réellement été
     * persistée ([TransactionUpdateOutcome.Persisted]). Retourne `true` dans ce cas, `false` sinon
     * (aucune décision, écriture concurrente rejetée ou conflit de preuve externe).
     */
    private suspend fun applyDecision(
        transaction: Transaction,
        evidenceInPriorityOrder: List<ReconciliationEvidence>,
    ): Boolean {
        // All evidence is logged, including sources that produced no status, so an unchanged
        // PENDING can be traced.
        evidenceInPriorityOrder.forEach { evidence ->
            Log.d(TAG, "id=${transaction.id} source=${evidence.source} status=${evidence.status} reason=\"${evidence.reason}\"")
        }
        // A null decision writes nothing, so the transaction stays PENDING.
        val decision = TransactionReconciliationEngine.decide(evidenceInPriorityOrder)
        if (decision == null) {
            Log.d(TAG, "id=${transaction.id} decision=NONE old=${transaction.status} new=${transaction.status} reason=\"Aucune preuve fiable, reste PENDING\"")
            return false
        }
        Log.d(TAG, "id=${transaction.id} decision=${decision.source} old=${transaction.status} new=${decision.status} reason=\"${decision.reason}\"")
        // A synthetic id is dropped here, and the copy and the repository write get the same
        // cleaned value. A synthetic id is therefore never stored on the transaction.
        val cleanExternalEvidenceId = decision.externalEvidenceId.takeUnless { decision.externalEvidenceIsSynthetic }
        // The engine returned a non-null decision, and its status is expected to be set. A null
        // status throws here before anything is written.
        val updated = transaction.copy(
            status = requireNotNull(decision.status),
            // Ne copie externalEvidenceId que s'il n'est pas synthétique
            // (externalEvidenceIsSynthetic == false).
            resolvedByExternalSmsId = cleanExternalEvidenceId,
        )

        // FIN-006 : les effets de bord ne se déclenchent que si l'écriture a réellement été
        // persistée ; une écriture rejetée n'en déclenche aucun.
        when (val outcome = transactionRepository.update(updated, cleanExternalEvidenceId)) {
            is TransactionUpdateOutcome.Persisted -> {
                val transactionUpdated = updated
                // Only a persisted SUCCESS teaches a contact. The reservation below is resolved
                // for any persisted status.
                if (transactionUpdated.status == TransactionStatus.SUCCESS) {
                    learnContactFromTransactionUseCase(transactionUpdated)
                }
                // Résout la réservation de fonds liée selon le statut final persisté.
                fundsReservationService.resolveByTransactionId(transactionUpdated.id, transactionUpdated.status)
                return true
            }
            is TransactionUpdateOutcome.RejectedByConcurrentWriter -> {
                // FIN-006 : une autre écriture a eu lieu entre-temps. Pas de réécriture ni d'effet
                // de bord.
                Log.w(
                    TAG,
                    "id=${transaction.id} décision=${decision.source} REJETÉE par le CAS (FIN-006) : " +
                        "tenté=${updated.status} -> état réellement persistant=${outcome.actualPersistedTransaction.status} " +
                        "-- aucun effet de bord déclenché, aucune réécriture",
                )
                return false
            }
            is TransactionUpdateOutcome.RejectedByExternalEvidenceConflict -> {
                // INV-CASHOUT-RECON-002 : une autre transaction possède déjà la même preuve externe.
                // Aucun effet de bord, la transaction reste PENDING.
                Log.w(
                    TAG,
                    "id=${transaction.id} décision=${decision.source} REJETÉE (INV-CASHOUT-RECON-002, " +
                        "conflit de preuve externe) : externalId=${outcome.conflictingExternalId} déjà " +
                        "associé à une autre transaction (id réel actuel=${outcome.actualPersistedTransaction.id}) " +
                        "-- aucun effet de bord déclenché, reste PENDING",
                )
                return false
            }
        }
    }

    private companion object {
        const val TAG = "TgaReconciliation"
        /** Tolérance avant la création de la transaction pour la fenêtre de recherche des SMS. */
        const val SMS_WINDOW_BEFORE_MS = 60_000L
        /** Tolérance après la création de la transaction pour la fenêtre de recherche des SMS. */
        const val SMS_WINDOW_AFTER_MS = 600_000L
    }
}
