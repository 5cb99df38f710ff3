package com.galriren.momoassistant.core.finance.balance

import com.galriren.momoassistant.core.finance.records.ExecutionRecord
import com.galriren.momoassistant.core.finance.records.ExecutionRecordType

/**
 * Service pur : calcule le solde projeté à partir du snapshot
 * vérifié et des réservations actives. Rien n'est persisté.
 */
object ProjectedBalanceCalculator {

    /**
     * Somme les réservations restreintes à la SIM du snapshot (toutes les SIM
     * si le snapshot n'a pas de simId), puis projette le solde.
     */
    fun compute(
        snapshot: BalanceSnapshot,
        activeReservations: List<ExecutionRecord>,
        nowMillis: Long
    ): ProjectedBalance {
        // Only RESERVATION records count; a null snapshot simId sums holds on every SIM. An empty
        // list gives 0.0.
        val held = activeReservations
            .asSequence()
            .filter { it.type == ExecutionRecordType.RESERVATION }
            .filter { snapshot.simId == null || it.simId == snapshot.simId }
            .fold(0.0) { acc, r -> acc + r.amount }
        // Not floored at zero: verified 1000 with holds 700 and 400 gives available -100.
        return ProjectedBalance(
            simId = snapshot.simId,
            verifiedBalance = snapshot.verifiedBalance,
            heldAmount = held,
            availableBalance = snapshot.verifiedBalance - held,
            confidence = snapshot.confidence,
            simAttributionConfidence = snapshot.simAttributionConfidence,
            computedAtMillis = nowMillis
        )
    }
}
