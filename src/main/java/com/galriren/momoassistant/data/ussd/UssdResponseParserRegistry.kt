package com.galriren.momoassistant.data.ussd

import com.galriren.momoassistant.core.ussd.DefaultUssdResponseParser
import com.galriren.momoassistant.core.ussd.UssdResponseParser
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile

/**
 * Matches a network profile with its operator's response parser,
 * falling back to the default parser when no entry matches.
 */
class UssdResponseParserRegistry(
    private val entries: List<Entry>,
    private val defaultParser: UssdResponseParser = DefaultUssdResponseParser
) {
    fun resolve(profile: NetworkProfile): UssdResponseParser {
        // Entries are checked in list order, so the first match wins. Country must be equal, while
        // the operator label ignores case, so "mtn" matches "MTN".
        val entry = entries.firstOrNull {
            it.country == profile.country &&
                it.operatorLabel.equals(profile.operatorLabel, ignoreCase = true)
        }
        return entry?.parser ?: defaultParser
    }

    data class Entry(
        val country: Country,
        val operatorLabel: String,
        val parser: UssdResponseParser
    )
}
