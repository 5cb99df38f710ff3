/*
 * Produces a lazy-list item lambda that lists the recent transactions from the UI state. A repeat
 * tap hands the chosen Transaction back to the caller's callback.
 */
package com.galriren.momoassistant.presentation.dashboard

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galriren.momoassistant.domain.model.Transaction

/**
 * onRepeatTransaction must be noinline because the returned lambda captures it. uiState is only
 * read later, when the item composes.
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun DashboardRecentTransactionsItem(
    noinline onRepeatTransaction: (Transaction) -> Unit,
    uiState: State<DashboardUiState>,
): @Composable LazyItemScope.() -> Unit = @Composable {
    RecentTransactionsSection(
        transactions = uiState.value.recentTransactions,
        onRepeatTransaction = onRepeatTransaction,
        modifier = Modifier.padding(horizontal = 16.dp),
    )
}
