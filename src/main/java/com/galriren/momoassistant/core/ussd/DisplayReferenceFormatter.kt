/*
 * Builds a hyphen-joined reference from the source prefix, organization code, country code plus a
 * ddMMyy date, and a zero-padded sequence.
 */
package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.domain.model.ReferenceSource
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Formats the short user-facing reference shown on receipt surfaces. */
object DisplayReferenceFormatter {
    private const val DEFAULT_ORG = "XYZ"
    private const val SEQUENCE_PADDING = 4

    fun format(
        source: ReferenceSource,
        organizationCode: String,
        countryIsoCode: String,
        now: Date,
        sequence: Int,
    ): String {
        // A blank organization code falls back to DEFAULT_ORG, but a blank country leaves the date
        // directly after the hyphen; Locale.US keeps uppercasing independent of device language.
        val org = organizationCode.trim().uppercase(Locale.US).ifBlank { DEFAULT_ORG }
        val country = countryIsoCode.trim().uppercase(Locale.US)
        val datePart = SimpleDateFormat("ddMMyy", Locale.US).format(now)
        // Sequence 7 becomes "0007"; values above 9999 keep every digit, since padStart never
        // truncates.
        val sequencePart = sequence.toString().padStart(SEQUENCE_PADDING, '0')
        return "${source.prefix}-$org-$country$datePart-$sequencePart"
    }
}
