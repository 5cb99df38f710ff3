package com.galriren.momoassistant.domain.model

import java.util.Locale

/**
 * Pays pris en charge.
 * Les zones francophones (BCEAO) partagent la devise XOF.
 */
enum class Country(val label: String, val isoCode: String) {
    GHANA("Ghana", "GH"),
    BENIN("Bénin", "BJ"),
    TOGO("Togo", "TG"),
    COTE_DIVOIRE("Côte d'Ivoire", "CI"),
    BURKINA_FASO("Burkina Faso", "BF");

    /** Politique de longueur de PIN (opérateurs) propre à chaque pays. */
    val pinLengthPolicy: PinLengthPolicy get() = when (this) {
        // The when is exhaustive, so a new constant fails to compile until it is given a policy
        // here.
        GHANA -> PinLengthPolicy(4, 4)
        BENIN -> PinLengthPolicy(4, 5)
        TOGO, COTE_DIVOIRE, BURKINA_FASO -> PinLengthPolicy(5, 5)
    }

    /**
     * Code devise ISO 4217 du pays. Ghana → GHS ; toutes les zones XOF → XOF.
     */
    val currencyCode: String
        get() = when (this) {
            GHANA -> "GHS"
            BENIN, TOGO, COTE_DIVOIRE, BURKINA_FASO -> "XOF"
        }

    /**
     * Emoji drapeau dérivé du code ISO (indicateurs régionaux Unicode).
     */
    val flagEmoji: String
        get() = isoCode
            .map { char -> Character.codePointAt("$char", 0) - 'A'.code + 0x1F1E6 }
            .joinToString("") { String(Character.toChars(it)) }

    companion object {
        /** Pays par défaut. */
        val DEFAULT_AGGREGATE: Country = GHANA

        /**
         * Résout un pays depuis son code ISO 3166-1 alpha-2 (ex. "GH").
         * Insensible à la casse et aux espaces. Retourne null si non reconnu.
         */
        fun fromIso(iso: String?): Country? {
            if (iso == null) return null
            // Locale.US keeps uppercasing independent of the device locale, such as Turkish dotted
            // i. Example: " ci" → "CI" → COTE_DIVOIRE.
            val normalized = iso.trim().uppercase(Locale.US)
            return entries.find { it.isoCode == normalized }
        }
    }
}
