/*
 * Holds what the SIM management screen shows: rows, available network profiles and an optional
 * selection result.
 */
package com.galriren.momoassistant.presentation.settings

import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult

data class SimManagementUiState(
    val rows: List<SimRow> = emptyList(),
    val availableProfiles: List<NetworkProfile> = emptyList(),
    val simResult: SimSelectionResult? = null,
    val isLoading: Boolean = true
)
