package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.domain.model.ussd.ConfirmationDetails
import com.galriren.momoassistant.domain.model.ussd.ConfirmationErrorReason

/**
 * Parses the pre-PIN confirmation screen (recipient name + amount) and
 * its pre-PIN rejection screens.
 */
interface ConfirmationParser {
    /** Returns parsed confirmation details, or null if [rawText] is not the confirmation screen. */
    fun parseDetails(rawText: String): ConfirmationDetails?

    /** Returns the rejection reason, or null if [rawText] is not a known rejection prompt. */
    fun parseError(rawText: String): ConfirmationErrorReason?
}
