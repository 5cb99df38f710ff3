package com.galriren.momoassistant.presentation.contacts

import com.galriren.momoassistant.data.local.dao.RecipientStats
import com.galriren.momoassistant.domain.model.Contact
import com.galriren.momoassistant.domain.model.ContactType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Operator

/** Apply the live transaction counters to a contact. */
private fun Contact.withLiveStats(stats: Map<String, RecipientStats>): Contact {
    // Contacts whose phone has no stats entry keep their stored counters.
    val s = stats[phone] ?: return this
    return copy(transactionCount = s.useCount, lastTransactionAt = s.lastUsedAt)
}

/** Restrict a list to a given Mobile Money context. A null [country] disables the filter. */
private fun List<Contact>.applyContextFilter(
    country: Country?,
    operator: Operator?
): List<Contact> {
    // A null country disables the operator filter too, even when an operator is given.
    if (country == null) return this
    return filter { c ->
        c.country == country && (operator == null || c.operator == operator)
    }
}

/** Restrict a list to specific contact types. A null set disables the filter. */
fun List<Contact>.applyTypeRestriction(allowedTypes: Set<ContactType>?): List<Contact> {
    // Null means no restriction, but an empty set removes every contact.
    if (allowedTypes == null) return this
    return filter { it.type in allowedTypes }
}

/**
 * Order contacts for the picker: favorites first, then most-used, then A-Z.
 */
private fun List<Contact>.sortedForPicker(): List<Contact> =
    sortedWith(
        compareByDescending<Contact> { it.isFavorite }
            .thenByDescending { it.transactionCount }
            .thenBy { it.name.lowercase() }
    )

private fun List<Contact>.applyFilter(filter: ContactFilter): List<Contact> =
    when (filter) {
        ContactFilter.ALL        -> this
        ContactFilter.FAVORITES  -> filter { it.isFavorite }
        ContactFilter.CLIENT     -> filter { it.type == ContactType.CLIENT }
        ContactFilter.AGENT      -> filter { it.type == ContactType.AGENT }
        ContactFilter.MERCHANT   -> filter { it.type == ContactType.MERCHANT }
        ContactFilter.MTN        -> filter { it.operator == Operator.MTN }
        ContactFilter.MOOV       -> filter { it.operator == Operator.MOOV }
        ContactFilter.TELECEL    -> filter { it.operator == Operator.TELECEL }
        ContactFilter.CELTIS     -> filter { it.operator == Operator.CELTIS }
    }

/** Case-insensitive match on the name, plain match on the phone number. */
private fun List<Contact>.applySearch(query: String): List<Contact> {
    // An empty or whitespace-only query returns the list unchanged.
    if (query.isBlank()) return this
    val q = query.trim().lowercase()
    // The phone is matched as typed, with no digit normalisation, so spacing or prefix differences
    // cause a miss.
    return filter { c ->
        c.name.lowercase().contains(q) || c.phone.contains(q)
    }
}

private fun List<Contact>.applySort(sort: ContactSort): List<Contact> =
    when (sort) {
        // These sorts are stable, so ties keep their incoming order.
        ContactSort.MOST_USED   -> sortedByDescending { it.transactionCount }
        // Contacts with no transactions rank by their creation time instead.
        ContactSort.RECENT      -> sortedByDescending { it.lastTransactionAt ?: it.createdAt }
        ContactSort.ALPHABETICAL -> sortedBy { it.name.lowercase() }
    }
