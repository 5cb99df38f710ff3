/*
 * Immutable snapshot of the history screen: the listed transactions, search text, type and SIM
 * filters, per-currency totals and a loading flag.
 */
package com.galriren.momoassistant.presentation.history

import com.galriren.momoassistant.domain.model.Transaction

/**
 * The defaults give an empty, idle screen with no search text and both filters set to ALL.
 */
data class HistoryUiState(
    val transactions: List<Transaction> = emptyList(),
    val searchQuery: String = "",
    val filter: HistoryFilter = HistoryFilter.ALL,
    val simFilter: SimFilter = SimFilter.ALL,
    val totalsByCurrency: List<CurrencyTotal> = emptyList(),
    val isLoading: Boolean = false
)
