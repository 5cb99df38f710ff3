package com.galriren.momoassistant.core.finance.balance

import kotlinx.coroutines.flow.StateFlow

/**
 * Port lecture seule.
 */
interface WalletBalanceProvider {
    fun getAll(): List<BalanceSnapshot>
    /**
     * Null means no snapshot is known for this simId.
     */
    fun get(simId: String): BalanceSnapshot?

    /**
     * StateFlow réactif sur les snapshots de solde.
     */
    val allSnapshotsFlow: StateFlow<List<BalanceSnapshot>>
}
