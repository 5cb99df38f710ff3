/*
 * Possible means of confirming a transaction, from an operator message to manual review.
 */
package com.galriren.momoassistant.domain.model

enum class VerificationMethod {
    OPERATOR_MESSAGE,
    BALANCE_RECONCILIATION,
    MANUAL_REVIEW
}
