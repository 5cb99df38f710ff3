package com.galriren.momoassistant.domain.usecase

/**
 * Asks the user to confirm a parsed recipient. [confirm] receives the raw
 * text and the parsed recipient, and returns true if the user confirmed.
 */
interface RecipientConfirmationPrompter {
    /**
     * expectedName is optional and defaults to null, so callers may omit it.
     */
    suspend fun confirm(rawText: String, parsedName: String?, expectedName: String? = null): Boolean
}
