/*
 * Lists the five inputs of a transaction form as distinct constants.
 */
package com.galriren.momoassistant.presentation.transaction

enum class TransactionFormField {
    PHONE_NUMBER,
    MERCHANT_ID,
    AMOUNT,
    REFERENCE,
    PACKAGE_TYPE
}
