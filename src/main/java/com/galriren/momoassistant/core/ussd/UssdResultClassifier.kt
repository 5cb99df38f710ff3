package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.domain.model.TransactionStatus

object UssdResultClassifier {

    /**
     * These are substring matches, so "failed" and "error" also catch longer phrases. Failures are
     * checked first, so text holding both kinds is FAILED.
     */
    private val FAILED_PATTERNS = listOf(
        "invalid pin",
        "invalid number length",
        "insufficient balance",
        "failed",
        "error",
        "wrong pin",
        "not allowed"
    )

    /**
     * The French entries are unaccented, and lowercasing keeps accents, so "paiement reçu" does
     * not match "paiement recu".
     */
    private val SUCCESS_PATTERNS = listOf(
        "current balance",
        "available balance",
        "commission balance",
        "receive cash in made from",
        "airtime payment made for",
        "transaction successful",
        "payment made",
        // French
        "solde courant",
        "commission solde",
        "paiement recu",
        "solde disponible"
    )

    /**
     * Scans the raw USSD text for known success/failure patterns.
     * Failure patterns are checked first; both are case-insensitive.
     * Returns null when no pattern matches (e.g. intermediate or ambiguous text).
     */
    fun classify(rawText: String?): TransactionStatus? {
        if (rawText.isNullOrBlank()) return null
        // Kotlin's lowercase() is locale-independent, so matching does not vary with the device
        // language.
        val text = rawText.lowercase()

        for (pattern in FAILED_PATTERNS) {
            if (text.contains(pattern)) return TransactionStatus.FAILED
        }

        for (pattern in SUCCESS_PATTERNS) {
            if (text.contains(pattern)) return TransactionStatus.SUCCESS
        }

        return null
    }
}
