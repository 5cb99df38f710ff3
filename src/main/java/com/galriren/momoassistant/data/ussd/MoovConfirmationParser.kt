/*
 * Reads Moov USSD confirmation text with regular expressions, either to extract recipient, amount
 * and fee or to name an error. parseDetails tries the Cash In layout, then the Cash Out layout,
 * and returns on the first match. parseError tests four error patterns in a fixed order and
 * returns the first reason found. All patterns ignore case and sit in the private companion, so
 * each is built once rather than on every call.
 */
package com.galriren.momoassistant.data.ussd

import com.galriren.momoassistant.core.ussd.ConfirmationParser
import com.galriren.momoassistant.domain.model.ussd.ConfirmationDetails
import com.galriren.momoassistant.domain.model.ussd.ConfirmationErrorReason

/**
 * Parsers de confirmations Moov.
 */
class MoovConfirmationParser : ConfirmationParser {

    /**
     * Extrait les détails structurés du texte de confirmation Moov.
     * Retourne null si aucun pattern connu n'est reconnu.
     */
    override fun parseDetails(rawText: String): ConfirmationDetails? {
        // Example: "Vous voulez transferer 5 000 FCFA a Customer 0701020304 Awa K. Frais de
        // transaction : 50 FCFA" gives amount 5000.0, phone "0701020304", name "Awa K" and fee
        // 50.0. The lazy name group stops at the first period that is followed by the fee wording.
        CASH_IN_PATTERN.find(rawText)?.let { match ->
            val (amountText, customerNumber, customerName, feeText) = match.destructured
            // Spaces used as thousand separators are removed before conversion. A group that
            // captured only spaces becomes an empty string, so amount or fee is null instead of an
            // exception.
            return ConfirmationDetails(
                recipientName  = customerName.trim(),
                recipientPhone = customerNumber,
                amount         = amountText.replace(" ", "").toDoubleOrNull(),
                fee            = feeText.replace(" ", "").toDoubleOrNull()
            )
        }

        CASH_OUT_PATTERN.find(rawText)?.let { match ->
            val (amountText, customerName, customerNumber) = match.destructured
            return ConfirmationDetails(
                recipientName  = customerName.trim(),
                recipientPhone = customerNumber,
                amount         = amountText.replace(" ", "").toDoubleOrNull(),
                fee            = null  // Pas de frais capturés par le pattern Cash Out
            )
        }

        // Null also covers accented spellings such as "transférer", since the input is matched as
        // is, without normalisation.
        return null
    }

    /**
     * Détecte une erreur USSD dans le texte de confirmation.
     * Retourne null si aucune erreur reconnue.
     */
    override fun parseError(rawText: String): ConfirmationErrorReason? = when {
        // The first matching branch wins. A text that contains both a balance message and a PIN
        // message is reported as INSUFFICIENT_BALANCE.
        INSUFFICIENT_BALANCE_PATTERN.containsMatchIn(rawText)  -> ConfirmationErrorReason.INSUFFICIENT_BALANCE
        INVALID_PIN_PATTERN.containsMatchIn(rawText)           -> ConfirmationErrorReason.INVALID_PIN
        // Only an unaccented "numero" matches; the [ée] class covers just the last letter of
        // "erroné".
        INVALID_NUMBER_PATTERN.containsMatchIn(rawText)        -> ConfirmationErrorReason.INVALID_NUMBER
        RECIPIENT_NOT_FOUND_PATTERN.containsMatchIn(rawText)   -> ConfirmationErrorReason.RECIPIENT_NOT_FOUND
        else -> null
    }

    private companion object {
        // ── Confirmations ─────────────────────────────────────────────────────────

        /**
         * Confirmation Cash In.
         * Groupes : (amount, customerNumber, customerName, feeAmount)
         */
        val CASH_IN_PATTERN = Regex(
            """Vous\s+voulez\s+transferer\s+([\d ]+)\s*FCFA\s+a\s+Customer\s+(\d+)\s+([A-Za-zÀ-ÿ][A-Za-zÀ-ÿ\s().]*?)\.\s*Frais\s+de\s+transaction\s*:?\s*([\d ]+)\s*FCFA""",
            RegexOption.IGNORE_CASE
        )

        /**
         * Confirmation Cash Out.
         * Groupes : (amount, customerName, customerNumber)
         */
        val CASH_OUT_PATTERN = Regex(
            """Confirmez\s+retrait\s+([\d ]+)\s*FCFA\s+au\s+profit\s+de\s+([A-Za-zÀ-ÿ][A-Za-zÀ-ÿ\s().]*?)\s+(\d+)\.""",
            RegexOption.IGNORE_CASE
        )

        // ── Erreurs ───────────────────────────────────────────────────────────────

        val INSUFFICIENT_BALANCE_PATTERN = Regex(
            """solde\s+est\s+insuffisant|solde\s+insuffisant""",
            RegexOption.IGNORE_CASE
        )
        val INVALID_PIN_PATTERN = Regex(
            """code\s+secret\s+incorrect|pin\s+incorrect|code\s+pin\s+incorrect""",
            RegexOption.IGNORE_CASE
        )
        val INVALID_NUMBER_PATTERN = Regex(
            """numero\s+invalide|numero\s+incorrect|numero\s+erron[ée]""",
            RegexOption.IGNORE_CASE
        )
        val RECIPIENT_NOT_FOUND_PATTERN = Regex(
            """beneficiaire\s+introuvable|client\s+introuvable|compte\s+introuvable|numero\s+non\s+enregistr[ée]""",
            RegexOption.IGNORE_CASE
        )
    }
}
