/*
 * Lifecycle states of a transaction, each with a French display label.
 */
package com.galriren.momoassistant.domain.model

enum class TransactionStatus(val label: String) {
    PENDING("En cours"),
    SUCCESS("Réussi"),
    FAILED("Échoué"),
    CANCELLED("Annulé")
}
