/*
 * Kinds of transaction, each with a French display label; classifyTreasury maps every kind to
 * income, expense or neutral for the agent's treasury.
 */
package com.galriren.momoassistant.domain.model

enum class TransactionType(val label: String) {
    CASH_IN("Dépôt"),
    CASH_OUT("Retrait"),
    MONEY_TRANSFER("Transfert d'argent"),
    AIRTIME_TRANSFER("Transfert crédit"),
    AGENT_PAYMENT("Paiement agent"),
    MERCHANT_PAYMENT("Paiement marchand"),
    BALANCE_CHECK("Vérification solde"),
    COMMISSION_CHECK("Vérification commission"),
    INCOMING_TRANSFER("Transfert reçu"),
    EXTERNAL_TRANSACTION("Transaction externe");
}
