/*
 * Draws the station card for one lazy list index. The card is marked active when the station's id
 * equals the UI state's activeStationId, and selecting it is wired to the view model.
 */
package com.galriren.momoassistant.presentation.station

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.galriren.momoassistant.domain.model.Station

class StationListItem(
    private val stations: List<Station>,
    private val viewModel: StationViewModel,
    private val uiState: State<StationManagementUiState>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within stations, or the list access throws.
        val station = stations[index]
        val isActive = station.id == uiState.value.activeStationId
        // Keyed on viewModel and station, so the same action instance is reused across
        // recompositions and rebuilt only when either key changes.
        val onSelect = remember(viewModel, station) { StationSelectAction(viewModel, station) }
        StationCardItem(
            station = station,
            isActive = isActive,
            onSelect = onSelect,
        )
    }
}
