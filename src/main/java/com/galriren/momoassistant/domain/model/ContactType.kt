/*
 * Enumerates contact kinds, each paired with a display label string.
 */
package com.galriren.momoassistant.domain.model

enum class ContactType(val label: String) {
    CLIENT("Client"),
    AGENT("Agent"),
    MERCHANT("Merchant")
}
