package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.domain.model.ussd.ConfirmationDetails
import com.galriren.momoassistant.domain.model.ussd.ConfirmationErrorReason

/**
 * Placeholder parser: recognizes nothing, so every screen yields null for both
 * details and error.
 */
object DefaultConfirmationParser : ConfirmationParser {
    /**
     * Returning null means no screen is ever read as a confirmation screen.
     */
    override fun parseDetails(rawText: String): ConfirmationDetails? = null
    override fun parseError(rawText: String): ConfirmationErrorReason? = null
}
