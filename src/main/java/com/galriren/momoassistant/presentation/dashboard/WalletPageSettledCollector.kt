/*
 * Turns each emitted pager index into the wallet at that position and reports its profile id.
 * Indexes outside the list, including negative ones, are ignored.
 */
package com.galriren.momoassistant.presentation.dashboard

import kotlinx.coroutines.flow.FlowCollector

internal class WalletPageSettledCollector(
    private val wallets: List<DashboardWalletUiState>,
    private val onPageSettled: (Long) -> Unit
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        wallets.getOrNull(value)?.let { onPageSettled(it.profile.id) }
    }
}
