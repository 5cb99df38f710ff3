/*
 * Draws the header label of a lazy list, showing how many stations the current UI state holds.
 */
package com.galriren.momoassistant.presentation.station

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import com.galriren.momoassistant.core.theme.tgaGray

private class StationCountLabel(
    private val uiState: State<StationManagementUiState>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The count is read from uiState.value during composition, so the label recomposes
        // whenever the station list changes; an empty list shows (0).
        Text(
            "Stations de l'organisation (${uiState.value.stations.size})",
            style = MaterialTheme.typography.labelMedium,
            color = tgaGray,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
