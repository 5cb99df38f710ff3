/*
 * Classified failure: code, severity, category, recovery and retry flags, plus the raw operator
 * message.
 */
package com.galriren.momoassistant.domain.model

data class FailureReason(
    val code: FailureReasonCode,
    val severity: FailureSeverity,
    val category: FailureCategory,
    val recoverable: Boolean,
    val retryAllowed: Boolean,
    val rawOperatorMessage: String
)
