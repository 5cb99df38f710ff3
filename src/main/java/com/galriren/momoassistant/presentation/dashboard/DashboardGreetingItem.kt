/*
 * Produces a lazy-list item lambda that shows the dashboard greeting with the agent's first name
 * from the shared UI state.
 */
package com.galriren.momoassistant.presentation.dashboard

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("NOTHING_TO_INLINE")
internal inline fun DashboardGreetingItem(
    uiState: State<DashboardUiState>,
): @Composable LazyItemScope.() -> Unit = @Composable {
    // Because uiState.value is read inside the lambda, this item recomposes when the state
    // changes.
    DashboardGreeting(
        agentFirstName = uiState.value.agentFirstName,
        modifier = Modifier.padding(horizontal = 16.dp),
    )
}
