/*
 * Screen state listing flows grouped by network profile, loading until filled.
 */
package com.galriren.momoassistant.presentation.settings

data class UssdFlowsUiState(
    val groupedByProfile: List<NetworkProfileFlows> = emptyList(),
    val isLoading: Boolean = true
)
