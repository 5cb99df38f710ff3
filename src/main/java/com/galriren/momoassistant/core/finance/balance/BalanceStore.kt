/*
 * Contract for reading, conditionally saving and observing a possibly absent balance snapshot.
 */
package com.galriren.momoassistant.core.finance.balance

import kotlinx.coroutines.flow.StateFlow

interface BalanceStore {
    fun get(): BalanceSnapshot?

    fun saveIfNewer(snapshot: BalanceSnapshot)

    val snapshotFlow: StateFlow<BalanceSnapshot?>
}
