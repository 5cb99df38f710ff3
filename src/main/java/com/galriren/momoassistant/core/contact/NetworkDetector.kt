package com.galriren.momoassistant.core.contact

import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.DetectedNetwork
import com.galriren.momoassistant.domain.model.Operator

/**
 * Derives country and operator from a phone number using calling-code and
 * operator prefixes.
 */
object NetworkDetector {

    /**
     * All codes are three distinct digits, so at most one entry can match a given prefix.
     */
    private val COUNTRY_CODES: List<Pair<String, Country>> = listOf(
        "229" to Country.BENIN,
        "228" to Country.TOGO,
        "233" to Country.GHANA,
        "225" to Country.COTE_DIVOIRE,
        "226" to Country.BURKINA_FASO,
    )

    /**
     * Benin local numbers start with the "01" trunk, followed by a 2-digit
     * operator code, e.g. "0152383887" = "01" trunk + "52" MTN + "383887".
     *
     * MTN:   42,46,50,51,52,53,54,56,57,59,61,62,66,67,69,90,91,96,97
     * Moov:  60,63,64,65,68,94,95
     * Celtiis: 40,41,43,44,45,47,48,49,55,58,71,72,73,74,75,77,78,79
     *          (and "23")
     */
    private val BENIN_MTN_CODES = setOf(
        "42", "46", "50", "51", "52", "53", "54", "56", "57", "59",
        "61", "62", "66", "67", "69", "90", "91", "96", "97",
    )
    private val BENIN_MOOV_CODES = setOf(
        "60", "63", "64", "65", "68", "94", "95",
    )
    private val BENIN_CELTIS_CODES = setOf(
        "40", "41", "43", "44", "45", "47", "48", "49", "55", "58",
        "71", "72", "73", "74", "75", "77", "78", "79", "23",
    )

    /**
     * Keeps only the digits of the raw input and strips a known country
     * calling code off the front when the number is longer than that code.
     * Otherwise falls back to the normalized, "+"-based resolution.
     */
    fun localPart(rawPhone: String): String {
        val digits = rawPhone.filter { it.isDigit() }
        // Unlike detect, no "+" is needed, and at least one digit must follow the code. Example:
        // "+233 24 123 4567" gives "241234567", while "233" alone is not stripped.
        val foundCode = COUNTRY_CODES.firstOrNull { (code, _) -> digits.startsWith(code) && digits.length > code.length }
        return foundCode?.let { (code, _) -> digits.removePrefix(code) }
            ?: resolveCountryCodeAndLocalPart(normalize(rawPhone)).second
    }

    fun detect(rawPhone: String): DetectedNetwork {
        // A country is resolved only when the input starts with "+" or "00".
        val (country, localPart) = resolveCountryCodeAndLocalPart(normalize(rawPhone))

        if (country != null) {
            // Ghana prefixes carry the trunk 0, which the international form omits.
            val operatorPart = if (country == Country.GHANA && !localPart.startsWith("0")) "0$localPart" else localPart
            return DetectedNetwork(country, resolveOperator(country, operatorPart))
        }

        // No country code present: try to recognize an operator-shaped local
        // portion, Benin first, then Ghana.
        for (candidate in listOf(Country.BENIN, Country.GHANA)) {
            val op = resolveOperator(candidate, localPart)
            if (op != null) return DetectedNetwork(candidate, op)
        }
        return DetectedNetwork(country = null, operator = null)
    }

    /**
     * Strips formatting, keeping digits and "+" signs; a leading "00" is
     * turned into "+".
     */
    private fun normalize(rawPhone: String): String {
        val sb = StringBuilder()
        for (ch in rawPhone) {
            if (ch.isDigit() || ch == '+') sb.append(ch)
        }
        val s = sb.toString()
        // Example: "00229 0152383887" becomes "+2290152383887".
        return if (s.startsWith("00")) "+" + s.drop(2) else s
    }

    /**
     * With a leading "+", resolves the country code prefix off the string.
     * Without one, returns no country and leaves the number untouched.
     */
    private fun resolveCountryCodeAndLocalPart(normalized: String): Pair<Country?, String> {
        if (!normalized.startsWith("+")) return null to normalized
        val digits = normalized.drop(1)
        COUNTRY_CODES.forEach { (code, country) ->
            if (digits.startsWith(code)) return country to digits.removePrefix(code)
        }
        // An unknown calling code still drops the "+", so detect then tries the local tables on
        // these digits.
        return null to digits
    }

    private fun resolveOperator(country: Country, localPart: String): Operator? = when (country) {
        Country.BENIN -> {
            if (localPart.startsWith("01")) {
                // Example: "0152383887" gives "52", an MTN code. A local part too short to hold
                // two code digits matches none of the sets.
                val opCode = localPart.drop(2).take(2)
                when {
                    opCode in BENIN_MTN_CODES -> Operator.MTN
                    opCode in BENIN_MOOV_CODES -> Operator.MOOV
                    opCode in BENIN_CELTIS_CODES -> Operator.CELTIS
                    else -> null
                }
            } else {
                null
            }
        }
        // Ghana: MTN 024/054/055/059, Telecel 020/050/027
        Country.GHANA -> when {
            // The prefixes include the leading 0, so the local part must keep it to match.
            localPart.startsWith("024") ||
                localPart.startsWith("054") ||
                localPart.startsWith("055") ||
                localPart.startsWith("059") -> Operator.MTN
            localPart.startsWith("020") ||
                localPart.startsWith("050") ||
                localPart.startsWith("027") -> Operator.TELECEL
            else -> null
        }
        // No operator table for these countries; the operator is left null.
        Country.TOGO, Country.COTE_DIVOIRE, Country.BURKINA_FASO -> null
    }
}
