package com.galriren.momoassistant.domain.model

/** Résultat d'une mise à jour de transaction. */
sealed class TransactionUpdateOutcome {

    /** Mise à jour enregistrée ; [transaction] porte l’état final. */
    data class Persisted(val transaction: Transaction) : TransactionUpdateOutcome()

    /** Rejetée à cause d'une écriture concurrente. */
    data class RejectedByConcurrentWriter(val actualPersistedTransaction: Transaction) : TransactionUpdateOutcome()

    /** Rejetée pour conflit sur l'identifiant externe [conflictingExternalId]. */
    data class RejectedByExternalEvidenceConflict(
        val conflictingExternalId: String,
        val actualPersistedTransaction: Transaction,
    ) : TransactionUpdateOutcome()
}
