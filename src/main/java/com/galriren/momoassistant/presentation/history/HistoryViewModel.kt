/*
 * Builds the history screen state by combining the stored transactions with three user-driven
 * flows (search text, type filter, SIM filter). Any change to one of them recomputes the visible
 * list and the per-currency totals. The three setter methods only write those flows, and uiState
 * reacts on its own. exportPdf reads the current uiState and publishes the resulting file through
 * a shared flow.
 */
package com.galriren.momoassistant.presentation.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.TreasuryClassification
import com.galriren.momoassistant.domain.model.classifyTreasury
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.usecase.ExportTransactionPdfUseCase
import java.io.File
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HistoryViewModel(
    private val transactionRepository: TransactionRepository,
    private val exportTransactionPdfUseCase: ExportTransactionPdfUseCase
) : ViewModel() {

    /**
     * These start as an empty query and ALL filters, so the first combined state shows every
     * transaction.
     */
    private val _searchQuery = MutableStateFlow("")
    private val _filter = MutableStateFlow(HistoryFilter.ALL)
    private val _simFilter = MutableStateFlow(SimFilter.ALL)

    /**
     * combine waits until each of the four flows has emitted once, then reruns the lambda on every
     * new value from any of them. stateIn exposes a loading state until the first result and keeps
     * the upstream running for 5 seconds after the last collector leaves.
     */
    val uiState: StateFlow<HistoryUiState> = combine(
        transactionRepository.getAll(),
        _searchQuery,
        _filter,
        _simFilter
    ) { transactions, query, activeFilter, activeSimFilter ->
        val filteredByType = when (activeFilter) {
            // ALL keeps the list as returned, the other two branches keep one transaction type
            // each, and the SIM filter then applies to either result.
            HistoryFilter.ALL -> transactions
            HistoryFilter.CASH_IN -> transactions.filter { it.transactionType == TransactionType.CASH_IN }
            HistoryFilter.CASH_OUT -> transactions.filter { it.transactionType == TransactionType.CASH_OUT }
        }.filter { it.matchesSimFilter(activeSimFilter) }

        // isBlank also skips filtering for whitespace-only input. Otherwise a transaction stays if
        // its contact name or its phone number contains the text, ignoring case.
        val filteredByQuery = if (query.isBlank()) filteredByType else filteredByType.filter {
            it.contactName.contains(query, ignoreCase = true) || it.phoneNumber.contains(query, ignoreCase = true)
        }

        // Calcul des totaux de trésorerie par devise sur les transactions filtrées
        val totals = filteredByQuery.groupBy { it.country.currencyCode }.map { (code, list) ->
            val inCash = list.filter { classifyTreasury(it.transactionType, it.externalSubtype) == TreasuryClassification.INCOME }.sumOf { it.amount }
            // Transactions that classifyTreasury puts in neither INCOME nor EXPENSE count in
            // neither total. Example: a currency with one income of 1000 and one expense of 300
            // yields in 1000, out 300.
            val outCash = list.filter { classifyTreasury(it.transactionType, it.externalSubtype) == TreasuryClassification.EXPENSE }.sumOf { it.amount }
            CurrencyTotal(code, inCash, outCash)
        }.sortedBy { it.currencyCode }

        // isLoading becomes false only here, once a combined result exists.
        HistoryUiState(
            transactions = filteredByQuery,
            searchQuery = query,
            filter = activeFilter,
            simFilter = activeSimFilter,
            totalsByCurrency = totals,
            isLoading = false
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = HistoryUiState(isLoading = true)
    )

    /**
     * No replay is set, so each exported file goes only to collectors that are active when it is
     * emitted.
     */
    private val _pdfExportResult = MutableSharedFlow<File>()
    val pdfExportResult: SharedFlow<File> = _pdfExportResult.asSharedFlow()

    fun onSearchQueryChange(query: String) {
        _searchQuery.value = query
    }

    fun onFilterChange(newFilter: HistoryFilter) {
        _filter.value = newFilter
    }

    fun onSimFilterChange(newFilter: SimFilter) {
        _simFilter.value = newFilter
    }

    /**
     * Demande au use case d'exporter en PDF la liste courante de `uiState`.
     * Le filtre et la recherche actifs sont résumés dans un texte transmis
     * au use case avec les transactions.
     */
    fun exportPdf() {
        viewModelScope.launch {
            // The snapshot is read when the coroutine runs, so the PDF matches the list and filter
            // current at that moment.
            val filteredTransactions = uiState.value.transactions // Déjà filtrées par le ViewModel
            // filter.name gives the enum constant name. The SIM filter is not part of this text.
            val filterInfo = "Filtre: ${uiState.value.filter.name}, Recherche: ${uiState.value.searchQuery}"
            
            val pdfFile = exportTransactionPdfUseCase(filteredTransactions, filterInfo)
            // A null result from the use case emits nothing.
            pdfFile?.let { _pdfExportResult.emit(it) }
        }
    }
}
