/*
 * Produces a lazy-list item lambda that shows the accessibility status section, fed by the
 * PIN-verified and SIM-ready flags of the UI state.
 */
package com.galriren.momoassistant.presentation.dashboard

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("NOTHING_TO_INLINE")
internal inline fun DashboardStatusItem(
    uiState: State<DashboardUiState>,
): @Composable LazyItemScope.() -> Unit = @Composable {
    // Each flag read subscribes this item to recomposition when that flag changes.
    AccessibilityStatusSection(
        pinVerified = uiState.value.pinVerified,
        simReady = uiState.value.simReady,
        modifier = Modifier.padding(horizontal = 16.dp),
    )
}
