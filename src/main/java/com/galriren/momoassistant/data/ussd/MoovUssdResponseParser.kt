package com.galriren.momoassistant.data.ussd

import com.galriren.momoassistant.core.ussd.UssdResponseParser
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.ussd.BalanceResult
import java.text.Normalizer

/**
 * Parser de réponses USSD Moov.
 *
 * Balance :
 *   "...|Compte Principal : 6489 FCFA|..."
 *
 * Résultat générique :
 *   "...|Nouveau solde : 2450 FCFA|..."
 */
object MoovUssdResponseParser : UssdResponseParser {

    /**
     * Every balance returned by this parser is tagged XOF.
     */
    private const val CURRENCY = "XOF"

    /**
     * Marqueurs de succès, comparés sans accents et en minuscules.
     */
    private val SUCCESS_PATTERNS: List<String> = listOf(
        "compte principal",        // Solde
        "vous avez envoye",        // Transfert réussi
        "recu de",                 // Réception
        "vous avez recharge",      // Recharge réussie
    )

    /**
     * Classifie la réponse USSD en SUCCESS si elle contient un marqueur connu, sinon null.
     */
    override fun classify(rawText: String?): TransactionStatus? {
        // Null or blank text gives null. This method only ever returns SUCCESS or null, never a
        // failure status.
        if (rawText.isNullOrBlank()) return null
        // Accents are stripped and the text is lowercased, so "Reçu de" matches "recu de". Markers
        // must be written lowercase and without accents.
        val text = stripAccents(rawText).lowercase()
        return if (SUCCESS_PATTERNS.any { text.contains(it) }) TransactionStatus.SUCCESS
        else null
    }

    /**
     * Extrait le solde depuis la réponse "Compte Principal : 6489 FCFA",
     * à défaut depuis "Nouveau solde : ... FCFA".
     */
    override fun parseBalance(rawText: String?): BalanceResult? {
        if (rawText == null) return null

        // "Compte Principal" is tried first. If it matches but the amount does not parse, null is
        // returned and the generic pattern is not tried.
        val match = BALANCE_PATTERN.find(rawText)
        if (match != null) {
            // Captured spaces are removed, for example "6 489" becomes 6489.0.
            val amount = match.groupValues[1].replace(" ", "").toDoubleOrNull() ?: return null
            return BalanceResult(
                balance = amount,
                currency = CURRENCY,
                account = "Compte Principal"
            )
        }

        val altMatch = GENERIC_RESULT_BALANCE_PATTERN.find(rawText)
        if (altMatch != null) {
            val amount = altMatch.groupValues[1].replace(" ", "").toDoubleOrNull() ?: return null
            return BalanceResult(balance = amount, currency = CURRENCY)
        }

        return null
    }

    /**
     * NFD splits "é" into "e" plus a combining mark, and removing \p{Mn} leaves only "e".
     */
    private fun stripAccents(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")

    private val BALANCE_PATTERN = Regex(
        """Compte\s+Principal\s*:?\s*([\d ]+)\s*FCFA""",
        RegexOption.IGNORE_CASE
    )

    /**
     * Without DOT_ALL, ".*?" does not cross a line break, so the amount must be on the same line
     * as "nouveau solde". A leading space can be captured, and it is removed before parsing.
     */
    private val GENERIC_RESULT_BALANCE_PATTERN = Regex(
        """nouveau\s+solde.*?([\d ]+)\s*FCFA""",
        RegexOption.IGNORE_CASE
    )
}
