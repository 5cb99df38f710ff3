/*
 * Maps each TransactionType to the form fields it requires and to the contact types its contact
 * picker may offer. requiredFormFields has no else branch, so every type must be listed, while
 * contactPickerRestriction falls back to null (all contacts) for unlisted types.
 */
@file:JvmName("TransactionFormUiStateKt")

package com.galriren.momoassistant.presentation.transaction

import com.galriren.momoassistant.domain.model.ContactType
import com.galriren.momoassistant.domain.model.TransactionType

/** Which fields are required for each transaction type. */
internal fun requiredFormFields(type: TransactionType): Set<TransactionFormField> = when (type) {
    TransactionType.CASH_IN,
    TransactionType.CASH_OUT -> setOf(TransactionFormField.PHONE_NUMBER, TransactionFormField.AMOUNT, TransactionFormField.REFERENCE)

    TransactionType.AGENT_PAYMENT -> setOf(
        TransactionFormField.PHONE_NUMBER,
        TransactionFormField.AMOUNT,
        TransactionFormField.REFERENCE,
    )

    // Merchant payments identify the payee by merchant ID instead of a phone number.
    TransactionType.MERCHANT_PAYMENT -> setOf(
        TransactionFormField.MERCHANT_ID,
        TransactionFormField.AMOUNT,
        TransactionFormField.REFERENCE,
    )

    // Airtime transfers need a package type and no reference.
    TransactionType.AIRTIME_TRANSFER -> setOf(
        TransactionFormField.PHONE_NUMBER,
        TransactionFormField.AMOUNT,
        TransactionFormField.PACKAGE_TYPE,
    )

    // Both checks take no user input, so nothing is required.
    TransactionType.BALANCE_CHECK, TransactionType.COMMISSION_CHECK -> emptySet()
    TransactionType.MONEY_TRANSFER -> setOf(
        TransactionFormField.PHONE_NUMBER,
        TransactionFormField.AMOUNT,
        TransactionFormField.REFERENCE,
    )

    TransactionType.INCOMING_TRANSFER -> emptySet()
    TransactionType.EXTERNAL_TRANSACTION -> emptySet()
}

/**
 * Which [ContactType]s should be used to filter the contact picker for each
 * transaction type. Returns null if all contacts should be shown.
 */
internal fun TransactionType.contactPickerRestriction(): Set<ContactType>? = when (this) {
    // Cash-in and cash-out limit the picker to client contacts only.
    TransactionType.CASH_IN, TransactionType.CASH_OUT -> setOf(
        ContactType.CLIENT,
    )
    TransactionType.AGENT_PAYMENT -> setOf(ContactType.AGENT)
    TransactionType.MERCHANT_PAYMENT -> setOf(ContactType.MERCHANT)
    else -> null
}
