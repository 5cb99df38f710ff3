/*
 * Turns a finished transaction into a saved client contact. Three guards drop unsuccessful,
 * irrelevant or numberless transactions. NetworkDetector then infers country and operator from the
 * phone number, and the assembled Contact is passed to ContactRepository.insert.
 * ReconcilePendingTransactionsUseCase calls it only after a SUCCESS update has been persisted.
 */
package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.core.contact.NetworkDetector
import com.galriren.momoassistant.domain.model.Contact
import com.galriren.momoassistant.domain.model.ContactType
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.repository.ContactRepository

class LearnContactFromTransactionUseCase(
    private val contactRepository: ContactRepository
) {
    /**
     * Saves the counterparty of a successful transaction of a relevant type
     * as a client contact.
     */
    suspend operator fun invoke(transaction: Transaction) {
        // PENDING or failed transactions return here without touching the repository.
        if (transaction.status != TransactionStatus.SUCCESS) return
        if (transaction.transactionType !in AUTO_LEARN_TYPES) return
        // The phone doubles as the contact's name, so an empty or whitespace-only number would
        // leave the contact with neither.
        if (transaction.phoneNumber.isBlank()) return

        // The detected country wins; the transaction's own country is used only when detection
        // yields null.
        val detection = NetworkDetector.detect(transaction.phoneNumber)

        val contact = Contact(
            id = 0L,
            phone = transaction.phoneNumber,
            name = transaction.phoneNumber, // No real name available — use phone as placeholder
            country = detection.country ?: transaction.country,
            operator = detection.operator,
            type = ContactType.CLIENT,
            isFavorite = false,
            createdAt = System.currentTimeMillis()
        )

        // No lookup for an existing contact with the same phone is done here, so every call that
        // passes the guards inserts a fresh Contact stamped with the current time.
        contactRepository.insert(contact)
    }

    private companion object {
        /** Transaction types whose counterparties are saved as contacts. */
        val AUTO_LEARN_TYPES = setOf(
            TransactionType.CASH_IN,
            TransactionType.CASH_OUT,
            TransactionType.AIRTIME_TRANSFER
        )
    }
}
