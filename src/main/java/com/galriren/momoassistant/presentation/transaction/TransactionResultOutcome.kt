/*
 * Two possible end results of a transaction, shown in the presentation layer.
 */
package com.galriren.momoassistant.presentation.transaction

enum class TransactionResultOutcome {
    SUCCESS,
    FAILURE
}
