package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.core.ussd.UssdExecutionResult
import com.galriren.momoassistant.core.utils.normalizeName
import com.galriren.momoassistant.domain.model.RecipientConfirmationPolicy
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.TransactionUpdateOutcome

import kotlin.NoWhenBranchMatchedException

/**
 * A captured name that differs from the expected one never auto-confirms, whatever the policy; the
 * policy only decides when no name was captured.
 */
fun shouldAutoConfirmRecipient(
    parsedName: String?,
    expectedDisplayName: String?,
    policy: RecipientConfirmationPolicy,
): Boolean {
    // With no expected name, any captured name is refused.
    val expected = expectedDisplayName?.normalizeName()
    return when {
        // Nom capturé -> confirmation auto seulement s'il correspond au nom attendu.
        parsedName != null -> expected != null && parsedName.normalizeName() == expected
        // Aucun nom capturé : confirmation automatique seulement selon la politique.
        else -> policy == RecipientConfirmationPolicy.IF_NAME_DETECTED
    }
}

internal fun determineFinalTransactionStatus(
    executionResult: UssdExecutionResult,
    classifiedStatus: TransactionStatus?,
    awaitingAuthorization: Boolean,
    transactionType: TransactionType? = null,
    capturedText: String? = null,
): TransactionStatus =
    when {
        // Checked first, so a pending authorization yields PENDING even when the session completed
        // or failed.
        awaitingAuthorization -> TransactionStatus.PENDING
        executionResult is UssdExecutionResult.Completed -> {
            // A CASH_OUT classified SUCCESS stays PENDING unless the text contains "cash out made"
            // in any case, e.g. "Cash Out made for 5000".
            if (
                classifiedStatus == TransactionStatus.SUCCESS &&
                transactionType == TransactionType.CASH_OUT &&
                !hasCashOutSuccessEvidence(capturedText)
            ) {
                TransactionStatus.PENDING
            } else {
                // A completed session with no classification is treated as unknown, not success.
                classifiedStatus ?: TransactionStatus.PENDING
            }
        }

        executionResult is UssdExecutionResult.Failed -> TransactionStatus.FAILED
        executionResult is UssdExecutionResult.TimedOut -> {
            // Only an explicit FAILED classification settles a timeout; otherwise the outcome is
            // unknown.
            if (classifiedStatus == TransactionStatus.FAILED) TransactionStatus.FAILED else TransactionStatus.PENDING
        }
        executionResult is UssdExecutionResult.CancelledByUser -> TransactionStatus.CANCELLED
        executionResult is UssdExecutionResult.SessionLost -> {
            // Session interrompue avant la réponse : l'issue est inconnue, la transaction reste en attente.
            TransactionStatus.PENDING
        }
        else -> throw NoWhenBranchMatchedException()
    }

// Texte confirmant qu'un retrait a effectivement abouti.
internal fun hasCashOutSuccessEvidence(capturedText: String?): Boolean =
    capturedText?.lowercase()?.contains("cash out made") == true

/**
 * Résout quelle `Transaction` fait foi après la tentative d'écriture : `attempted` si elle a été
 * persistée ([TransactionUpdateOutcome.Persisted]), sinon la transaction effectivement persistée
 * renvoyée par le repository en cas de rejet.
 */
internal fun resolveAuthoritativeTransaction(
    attempted: Transaction,
    outcome: TransactionUpdateOutcome,
): Transaction = when (outcome) {
    is TransactionUpdateOutcome.Persisted -> attempted
    is TransactionUpdateOutcome.RejectedByConcurrentWriter -> outcome.actualPersistedTransaction
    is TransactionUpdateOutcome.RejectedByExternalEvidenceConflict -> outcome.actualPersistedTransaction
}

// Message de résultat final : avertissement si la session a été perdue ou si l'autorisation est
// toujours en attente, sinon le dernier texte capturé.
internal fun determineFinalResultMessage(
    executionResult: UssdExecutionResult,
    awaitingAuthorization: Boolean,
    capturedText: String?,
): String? =
    when {
        // Tested before awaitingAuthorization, so the session-lost warning wins when both apply.
        executionResult is UssdExecutionResult.SessionLost ->
            "⚠ Session USSD interrompue par le système avant la réponse MTN. L'opération a peut-être réussi malgré tout : vérifiez le solde/l'historique MTN avant de relancer une nouvelle tentative. Dernier texte vu : ${capturedText ?: "(aucun)"}"
        awaitingAuthorization ->
            "⚠ Le destinataire n'a pas encore validé l'autorisation MTN dans le délai imparti. L'opération est peut-être toujours en attente côté MTN : vérifiez le solde/l'historique avant de relancer une nouvelle tentative. Dernier texte vu : ${capturedText ?: "(aucun)"}"
        else -> capturedText
    }
