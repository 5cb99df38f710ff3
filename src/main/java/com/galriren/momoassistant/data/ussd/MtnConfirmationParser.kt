/*
 * Reads MTN confirmation screen text for the configured country and yields details carrying only
 * the recipient name. No error reason is ever extracted, so parseError returns null for every
 * input.
 */
package com.galriren.momoassistant.data.ussd

import com.galriren.momoassistant.core.ussd.ConfirmationParser
import com.galriren.momoassistant.core.utils.extractRecipientName
import com.galriren.momoassistant.domain.model.ussd.ConfirmationDetails
import com.galriren.momoassistant.domain.model.ussd.ConfirmationErrorReason

internal class MtnConfirmationParser(
    private val countryIsoCode: String,
) : ConfirmationParser {
    override fun parseDetails(rawText: String): ConfirmationDetails? {
        // Without a recipient name there are no details at all; when one is found, the other three
        // fields are always null.
        val recipientName = rawText.extractRecipientName(countryIsoCode) ?: return null
        return ConfirmationDetails(recipientName, null, null, null)
    }

    override fun parseError(rawText: String): ConfirmationErrorReason? = null
}
