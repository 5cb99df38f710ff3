/*
 * Takes one snapshot of all contacts and of the per-recipient transaction stats. For each contact
 * it recomputes the country and operator from the phone number, and the usage count and last-use
 * time from the stats. Each update call is awaited in turn inside the loop.
 */
package com.galriren.momoassistant.core.contact

import com.galriren.momoassistant.domain.repository.ContactRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import kotlinx.coroutines.flow.first

/**
 * Reconciles the stored Contact rows with the detected network and the
 * transaction history.
 *
 * Only Contact rows that actually change get written. Returns the number of
 * updated rows.
 */
class ContactProfileHelper(
    private val contactRepository: ContactRepository,
    private val transactionRepository: TransactionRepository
) {
    suspend fun refreshAllProfiles(): Int {
        // first() reads only the current contact list, so contacts added while the loop runs are
        // not processed.
        val contacts = contactRepository.getAll().first()
        // Lookup uses the contact's exact phone string, so differently formatted numbers miss. If
        // numbers repeat, associateBy keeps the last stats entry for each.
        val statsByPhone = transactionRepository.getAllRecipientStats()
            .associateBy { it.phoneNumber }

        var updatedCount = 0
        contacts.forEach { contact ->
            val detected = NetworkDetector.detect(contact.phone)
            val stats = statsByPhone[contact.phone]

            // A null detection result keeps the stored value instead of clearing it.
            val newCountry = detected.country ?: contact.country
            val newOperator = detected.operator ?: contact.operator
            // A contact with no stats entry gets a count of 0 and a null last-use time.
            val newCount = stats?.useCount ?: 0
            val newLastUsed = stats?.lastUsedAt

            val changed = newCountry != contact.country ||
                    newOperator != contact.operator ||
                    newCount != contact.transactionCount ||
                    newLastUsed != contact.lastTransactionAt

            if (changed) {
                contactRepository.update(
                    contact.copy(
                        country = newCountry,
                        operator = newOperator,
                        transactionCount = newCount,
                        lastTransactionAt = newLastUsed
                    )
                )
                updatedCount++
            }
        }

        return updatedCount
    }
}
