/*
 * Maps an operator's free-text error to a FailureReason using lower-cased substring checks, with
 * an English or French phrase for low balance. The when branches are tested top to bottom and the
 * first match wins, so a message containing both "wrong pin" and "not allowed" becomes
 * INVALID_PIN. UNKNOWN gets HIGH severity and every matched code gets MEDIUM. Only
 * INSUFFICIENT_BALANCE, INVALID_PIN and INVALID_NUMBER allow retry, and recoverable is always
 * false.
 */
package com.galriren.momoassistant.core.failure

import com.galriren.momoassistant.domain.model.FailureCategory
import com.galriren.momoassistant.domain.model.FailureReason
import com.galriren.momoassistant.domain.model.FailureReasonCode
import com.galriren.momoassistant.domain.model.FailureSeverity

/**
 * Moteur de classification des causes d'échec.
 *
 * Traduit un message d'erreur brut de l'opérateur en modèle structuré.
 *
 * Domain PUR : aucune dépendance Android.
 */
object FailureReasonEngine {

    fun classify(rawText: String?): FailureReason {
        // A null message becomes empty, which matches no branch, so the result is UNKNOWN with an
        // empty rawOperatorMessage.
        val text = rawText ?: ""
        val lower = text.lowercase()

        val code: FailureReasonCode = when {
            lower.contains("insufficient balance") || lower.contains("solde est insuffisant") ->
                FailureReasonCode.INSUFFICIENT_BALANCE
            lower.contains("invalid pin") || lower.contains("wrong pin") ->
                FailureReasonCode.INVALID_PIN
            lower.contains("invalid number length") ->
                FailureReasonCode.INVALID_NUMBER
            lower.contains("not allowed") ->
                FailureReasonCode.NOT_ALLOWED
            else -> FailureReasonCode.UNKNOWN
        }

        val severity = if (code == FailureReasonCode.UNKNOWN) FailureSeverity.HIGH else FailureSeverity.MEDIUM

        val category = FailureCategory.OPERATOR_MESSAGE

        val isRetryable = code != FailureReasonCode.NOT_ALLOWED && code != FailureReasonCode.UNKNOWN
        val isUserTriggerable = false

        return FailureReason(
            code = code,
            severity = severity,
            category = category,
            retryAllowed = isRetryable,
            recoverable = isUserTriggerable,
            rawOperatorMessage = text
        )
    }
}
