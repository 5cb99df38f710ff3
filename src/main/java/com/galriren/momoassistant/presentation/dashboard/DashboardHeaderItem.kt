/*
 * Produces a lazy-list item lambda that draws TgaHeader with the agent name, read from the shared
 * UI state when the item composes.
 */
package com.galriren.momoassistant.presentation.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Suppress("NOTHING_TO_INLINE")
internal inline fun DashboardHeaderItem(
    uiState: State<DashboardUiState>,
): @Composable LazyItemScope.() -> Unit = @Composable {
    TgaHeader(agentName = uiState.value.agentName)
}
