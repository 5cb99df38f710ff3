package com.galriren.momoassistant.core.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * US symbols keep the comma grouping and dot decimal on any device locale, e.g. 16003.47 with
 * "GHS" gives "16,003.47 GHS".
 */
fun Double.toCurrencyFormat(currencyCode: String): String =
    DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(this) + " $currencyCode"

/**
 * Keys must be lowercase because lookup lowercases the keyword. The lookbehind stops a bare
 * "solde" from matching the one in "commission solde".
 */
private val FRENCH_BALANCE_KEYWORDS = mapOf(
    "available balance"            to "solde disponible|solde courant|(?<!commission\\s)solde",
    "available commission balance" to "commission solde"
)

fun String.extractMtnAvailableAmount(currencyCode: String, keyword: String): String? {
    // Format A: English/standard — "Available balance: GHS 16,003.47"
    val englishPattern = "$keyword:\\s*$currencyCode\\s*([\\d,]+\\.\\d{2})"
    englishPattern.toRegex(RegexOption.IGNORE_CASE).find(this)?.let { m ->
        val amount = m.groupValues[1]
        // If the digits do not parse, this returns the currency first with the raw grouping, e.g.
        // "GHS ,,".
        return amount.replace(",", "").toDoubleOrNull()
            ?.toCurrencyFormat(currencyCode)
            ?: "$currencyCode $amount"
    }

    // Format B: French — e.g. "Solde disponible: 16003"
    val frenchAlt = FRENCH_BALANCE_KEYWORDS[keyword.lowercase()] ?: return null
    // French amounts are whole numbers with an optional colon, e.g. "Solde disponible: 16003" with
    // "XOF" gives "16,003.00 XOF".
    val frenchPattern = "(?:$frenchAlt)\\s*:?\\s*([\\d,]+)"
    frenchPattern.toRegex(RegexOption.IGNORE_CASE).find(this)?.let { m ->
        val amount = m.groupValues[1]
        return amount.replace(",", "").toDoubleOrNull()
            ?.toCurrencyFormat(currencyCode)
            ?: "$currencyCode $amount"
    }

    return null
}

/** Returns the numeric balance amount for arithmetic. Null if not found or unparseable. */
fun String.extractMtnAvailableAmountRaw(currencyCode: String, keyword: String): Double? {
    // These patterns mirror extractMtnAvailableAmount, so both must change together.
    val englishPattern = "$keyword:\\s*$currencyCode\\s*([\\d,]+\\.\\d{2})"
    englishPattern.toRegex(RegexOption.IGNORE_CASE).find(this)?.let { m ->
        return m.groupValues[1].replace(",", "").toDoubleOrNull()
    }

    val frenchAlt = FRENCH_BALANCE_KEYWORDS[keyword.lowercase()] ?: return null
    val frenchPattern = "(?:$frenchAlt)\\s*:?\\s*([\\d,]+)"
    frenchPattern.toRegex(RegexOption.IGNORE_CASE).find(this)?.let { m ->
        return m.groupValues[1].replace(",", "").toDoubleOrNull()
    }

    return null
}

/**
 * Only exactly 1 is singular, and 0 gives "0 transactions".
 */
fun Int.toTransactionLabel(): String = if (this == 1) "1 transaction" else "$this transactions"

/**
 * NFD splits accented letters into base plus mark, so "Café Noël" normalises to "CAFENOEL".
 */
private val COMBINING_DIACRITICAL_MARKS = Regex("[\\u0300-\\u036f]")

private val NON_ALPHANUMERIC = Regex("[^a-zA-Z0-9]")

/** Strips diacritics and non-alphanumeric characters, then uppercases, for name comparison. */
fun normalizeName(displayName: String): String =
    Normalizer.normalize(displayName, Normalizer.Form.NFD)
        .replace(COMBINING_DIACRITICAL_MARKS, "")
        .replace(NON_ALPHANUMERIC, "")
        .uppercase()

/** Stops before the recipient phone number (e.g. +233…, +229…). */
private val GHANA_RECIPIENT_NAME_REGEX =
    Regex(
        """(?:cashin\s+to|confirm\s+payment\s+to)\s+([A-Za-zÀ-ÿ][A-Za-zÀ-ÿ\s().'-]*?)\s*(?=[+\d])""",
        RegexOption.IGNORE_CASE
    )

/**
 * The "a"/"à" keyword must follow whitespace, so an "a" inside a word does not start a match. A
 * name with no following "+" or digit gives null.
 */
private val BENIN_RECIPIENT_NAME_REGEX =
    Regex(
        """(?:pour|(?<=\s)[aà])\s+([A-Za-zÀ-ÿ][A-Za-zÀ-ÿ\s().'-]*?)\s*(?=[+\d])""",
        RegexOption.IGNORE_CASE
    )

/**
 * Extracts the recipient's name from a USSD cash-in response.
 *
 * GH example: "CASHIN TO Jane Sample +233000000000 ..."
 *             → "Jane Sample"
 *
 * BJ examples:
 *   "Confirmer le paiement pour SAMPLE 00000" → "SAMPLE"
 *   "Confirmer le paiement a jane 000000"     → "jane"
 */
fun String.extractRecipientName(countryIsoCode: String): String? {
    // Codes are matched case-sensitively, and anything but "GH" or "BJ" returns null.
    val pattern = when (countryIsoCode) {
        "GH" -> GHANA_RECIPIENT_NAME_REGEX
        "BJ" -> BENIN_RECIPIENT_NAME_REGEX
        else -> return null
    }
    val captured = pattern.find(this)?.groupValues?.get(1)?.trim()
        ?: return null
    if (captured.isBlank()) return null
    return captured
}

/**
 * This creates a new formatter per call and uses the device's default time zone.
 */
fun Long.toShortDateTime(): String =
    SimpleDateFormat("dd/MM HH:mm", Locale.FRENCH).format(Date(this))

/** Buckets the time elapsed since this timestamp into seconds, minutes, or an absolute date. */
fun Long.toRelativeVerified(nowMillis: Long = System.currentTimeMillis()): RelativeVerified {
    // Timestamps later than now count as zero elapsed.
    val delta = (nowMillis - this).coerceAtLeast(0L)
    return when {
        // Division truncates, so 59_999 ms is 59 seconds and 3_599_999 ms is 59 minutes.
        delta < 60_000L  -> RelativeVerified.SecondsAgo((delta / 1_000L).toInt())
        delta < 3_600_000L -> RelativeVerified.MinutesAgo((delta / 60_000L).toInt())
        else             -> RelativeVerified.Absolute(toShortDateTime())
    }
}
