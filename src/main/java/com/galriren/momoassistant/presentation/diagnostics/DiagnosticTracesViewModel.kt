/*
 * Loads up to 100 diagnostic traces from the DAO into a StateFlow, optionally filtered by source.
 * It reloads after a filter change or a prune.
 */
package com.galriren.momoassistant.presentation.diagnostics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.data.local.dao.DiagnosticTraceDao
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DiagnosticTracesViewModel(
    private val diagnosticTraceDao: DiagnosticTraceDao
) : ViewModel() {

    private val _uiState = MutableStateFlow(DiagnosticTracesUiState())
    val uiState: StateFlow<DiagnosticTracesUiState> = _uiState.asStateFlow()

    /**
     * A new load cancels the previous one, so a slower query for an older filter cannot overwrite
     * newer results.
     */
    private var loadJob: Job? = null

    init {
        loadTraces()
    }

    fun loadTraces() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            // The filter is read from state, so selectSourceFilter must store it before calling
            // loadTraces.
            val filter = _uiState.value.selectedSourceFilter

            // "ALL" means no filter, and any other string is passed to getBySource unchanged.
            val list = if (filter != "ALL") {
                diagnosticTraceDao.getBySource(filter, 100)
            } else {
                diagnosticTraceDao.getRecent(100)
            }

            _uiState.value = _uiState.value.copy(
                traces = list,
                isLoading = false
            )
        }
    }

    fun selectSourceFilter(source: String) {
        _uiState.value = _uiState.value.copy(selectedSourceFilter = source)
        loadTraces()
    }

    /**
     * Purge the database of traces older than 7 days.
     */
    fun pruneOldTraces() {
        // This coroutine is not tracked by loadJob, and the reload starts only after
        // pruneOlderThan returns.
        viewModelScope.launch {
            // 7*24*60*60 = 604800 as an Int, and multiplying by 1000L gives 604800000 ms as a
            // Long.
            val cutoff = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000L)
            diagnosticTraceDao.pruneOlderThan(cutoff)
            loadTraces()
        }
    }
}
