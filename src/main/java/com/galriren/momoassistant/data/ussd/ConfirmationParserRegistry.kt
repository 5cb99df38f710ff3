package com.galriren.momoassistant.data.ussd

import com.galriren.momoassistant.core.ussd.ConfirmationParser
import com.galriren.momoassistant.core.ussd.DefaultConfirmationParser
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile

/**
 * Registre reliant un [NetworkProfile] au [ConfirmationParser] dédié à son
 * opérateur. Si aucun parser spécifique n'est enregistré, on retombe sur
 * [DefaultConfirmationParser].
 *
 * Le binding se fait via [Entry.country] + [Entry.operatorLabel] (libellé
 * comparé sans tenir compte de la casse).
 */
class ConfirmationParserRegistry(
    private val entries: List<Entry>,
    private val defaultParser: ConfirmationParser = DefaultConfirmationParser
) {

    /**
     * The first matching entry wins, so if a country and label pair is duplicated, the earlier
     * entry is used. With no match, including an empty list, defaultParser is returned.
     */
    fun resolve(profile: NetworkProfile): ConfirmationParser =
        entries.firstOrNull {
            // The country must match exactly, while the label ignores case, so "MOOV" and "Moov"
            // bind the same way.
            it.country == profile.country &&
                it.operatorLabel.equals(profile.operatorLabel, ignoreCase = true)
        }?.parser ?: defaultParser

    data class Entry(
        val country: Country,
        val operatorLabel: String,
        val parser: ConfirmationParser
    )
}
