package com.galriren.momoassistant.domain.model

/**
 * Trace explicite d'une tentative de corrélation SMS/USSD.
 */
data class ReconciliationEvidence(
    val source: ReconciliationSource,
    val status: TransactionStatus?,
    val reason: String,
    val externalEvidenceId: String? = null,
    val externalEvidenceIsSynthetic: Boolean = true,
)
