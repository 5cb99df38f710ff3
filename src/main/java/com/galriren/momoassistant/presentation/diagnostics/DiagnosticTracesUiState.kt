/*
 * Holds one immutable snapshot of the diagnostics screen state, which the view model replaces
 * through copy.
 */
package com.galriren.momoassistant.presentation.diagnostics

import com.galriren.momoassistant.core.diagnostics.DiagnosticSource
import com.galriren.momoassistant.data.local.entity.DiagnosticTraceEntity

/**
 * availableSources begins with "ALL", the no-filter value, followed by every DiagnosticSource
 * name.
 */
data class DiagnosticTracesUiState(
    val traces: List<DiagnosticTraceEntity> = emptyList(),
    val selectedSourceFilter: String = "ALL",
    val availableSources: List<String> = listOf("ALL") + DiagnosticSource.entries.map { it.name },
    val isLoading: Boolean = false
)
