package com.galriren.momoassistant.domain.usecase

import com.galriren.momoassistant.domain.model.ReconciliationEvidence

object TransactionReconciliationEngine {
    /**
     * Décide du rapprochement en fonction de la liste de preuves fournie, par priorité décroissante.
     * Retourne la première preuve dont le statut n'est pas null, sinon null si aucune.
     */
    fun decide(evidenceInPriorityOrder: List<ReconciliationEvidence>): ReconciliationEvidence? {
        // List order sets precedence. An empty list, or one where every status is null, yields
        // null.
        return evidenceInPriorityOrder.firstOrNull { it.status != null }
    }
}
