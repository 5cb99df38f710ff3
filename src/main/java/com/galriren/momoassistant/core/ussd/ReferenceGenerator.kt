/*
 * Builds a display reference for a transaction from the origin's reference source, an upper-cased
 * organization code, the country ISO code, the time and the next sequence number for that
 * organization and day.
 */
package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.TransactionOrigin
import java.util.Date
import java.util.Locale

class ReferenceGenerator(
    private val sequenceProvider: ReferenceSequenceProvider,
) {
    suspend fun generate(
        origin: TransactionOrigin,
        organizationCode: String,
        country: Country,
        now: Date = Date(),
    ): String {
        // For example, " acme " becomes "ACME", and a blank code falls back to DEFAULT_ORG, so the
        // sequence counter key always matches the printed code.
        val normalizedOrganization = organizationCode.trim().uppercase(Locale.US).ifBlank { DEFAULT_ORG }
        val source = TransactionReferencePolicy.sourceFor(origin)
        // The same now is passed to the formatter, so the sequence day and the formatted date come
        // from one instant.
        val sequence = sequenceProvider.next(normalizedOrganization, now)
        return DisplayReferenceFormatter.format(
            source = source,
            organizationCode = normalizedOrganization,
            countryIsoCode = country.isoCode,
            now = now,
            sequence = sequence,
        )
    }

    private companion object {
        const val DEFAULT_ORG = "TGA"
    }
}
