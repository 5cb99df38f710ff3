package com.galriren.momoassistant.domain.model

/**
 * Policy de confirmation de nom du destinataire avant émission USSD.
 */
enum class RecipientConfirmationPolicy {
    /** Confirmation nom OBLIGATOIRE avant envoi. */
    MANDATORY,
    /** Confirmation si le nom a pu être détecté. */
    IF_NAME_DETECTED,
    /** Aucune confirmation de nom requise. */
    NONE,
}

/**
 * Niveau de confirmation de nom requis pour ce type d'opération.
 *
 * - CASH_IN → MANDATORY.
 * - AGENT_PAYMENT → MANDATORY.
 * - AIRTIME_TRANSFER → IF_NAME_DETECTED.
 * - CASH_OUT/MONEY_TRANSFER/MERCHANT_PAYMENT → NONE.
 * - COMMISSION_CHECK/BALANCE_CHECK → NONE (lecture, pas de nom).
 * - INCOMING_TRANSFER → NONE.
 * - EXTERNAL_TRANSACTION → NONE.
 *
 * Aucun `else ->` : `when` exhaustif sur [TransactionType], tout nouveau type
 * doit recevoir un niveau explicite.
 */
fun TransactionType.recipientConfirmationPolicy(): RecipientConfirmationPolicy = when (this) {
    // Cash-in and agent payment block sending until the recipient name is confirmed.
    TransactionType.CASH_IN -> RecipientConfirmationPolicy.MANDATORY
    // Money transfer, cash-out and merchant payment go out without any name check.
    TransactionType.MONEY_TRANSFER -> RecipientConfirmationPolicy.NONE
    TransactionType.CASH_OUT -> RecipientConfirmationPolicy.NONE
    TransactionType.MERCHANT_PAYMENT -> RecipientConfirmationPolicy.NONE
    TransactionType.AGENT_PAYMENT -> RecipientConfirmationPolicy.MANDATORY
    // Airtime transfer asks for confirmation only when a name was detected, so it can proceed
    // without one.
    TransactionType.AIRTIME_TRANSFER -> RecipientConfirmationPolicy.IF_NAME_DETECTED
    // Lectures : pas de nom.
    TransactionType.BALANCE_CHECK -> RecipientConfirmationPolicy.NONE
    TransactionType.COMMISSION_CHECK -> RecipientConfirmationPolicy.NONE
    // Incoming and external transactions carry no name confirmation step.
    TransactionType.INCOMING_TRANSFER -> RecipientConfirmationPolicy.NONE
    TransactionType.EXTERNAL_TRANSACTION -> RecipientConfirmationPolicy.NONE
}
