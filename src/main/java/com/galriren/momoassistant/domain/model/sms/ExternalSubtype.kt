/*
 * Subtypes of external transactions: deriveDirection maps each to INCOMING or OUTGOING, and only
 * CASH_IN, CASH_OUT and AGENT_PAYMENT map to a TransactionType.
 */
package com.galriren.momoassistant.domain.model.sms

enum class ExternalSubtype {
    MERCHANT_DEPOSIT,
    MERCHANT_PAYMENT,
    AGENT_PAYMENT,
    CASH_IN,
    CASH_OUT,
    AGENT_COMMISSION,
    MERCHANT_INTERNAL_TRANSFER_IN,
    MERCHANT_INTERNAL_TRANSFER_OUT,
    MERCHANT_SETTLEMENT_TO_AGENT
}
