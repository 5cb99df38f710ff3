/*
 * Produces a lazy-list item lambda for the gateway migration banner. Progress and error come from
 * the UI state, and a tap on migrate is forwarded to the view model.
 */
package com.galriren.momoassistant.presentation.dashboard

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("NOTHING_TO_INLINE")
internal inline fun DashboardMigrationItem(
    viewModel: DashboardViewModel,
    uiState: State<DashboardUiState>,
): @Composable LazyItemScope.() -> Unit = @Composable {
    // Both fields are read through uiState.value, so the item recomposes whenever either one
    // changes.
    val gatewayMigrationInProgress = uiState.value.gatewayMigrationInProgress
    val gatewayMigrationError = uiState.value.gatewayMigrationError
    GatewayMigrationBanner(
        inProgress = gatewayMigrationInProgress,
        error = gatewayMigrationError,
        onMigrateClick = { viewModel.onMigrateGatewayClick() },
        modifier = Modifier.padding(horizontal = 16.dp),
    )
}
