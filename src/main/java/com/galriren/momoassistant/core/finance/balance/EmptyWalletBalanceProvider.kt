/*
 * A WalletBalanceProvider that holds no balances: the lists are empty and get returns null for
 * every simId.
 */
package com.galriren.momoassistant.core.finance.balance

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Fournisseur vide : aucun solde connu. */
object EmptyWalletBalanceProvider : WalletBalanceProvider {
    /**
     * Nothing ever updates this flow, so collectors only receive the empty list.
     */
    override val allSnapshotsFlow: StateFlow<List<BalanceSnapshot>> =
        MutableStateFlow(emptyList())

    override fun getAll(): List<BalanceSnapshot> = emptyList()

    override fun get(simId: String): BalanceSnapshot? = null
}
