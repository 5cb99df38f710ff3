/*
 * Audit screen state: rows, search text and loading flag, empty and idle by default.
 */
package com.galriren.momoassistant.presentation.audit

data class AgentAuditUiState(
    val rows: List<AgentAuditRow> = emptyList(),
    val searchQuery: String = "",
    val isLoading: Boolean = false,
)
