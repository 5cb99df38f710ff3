/*
 * Produces a lazy-list item lambda that lays out the quick actions section with 16 dp side
 * padding. Both callbacks pass straight through to it.
 */
package com.galriren.momoassistant.presentation.dashboard

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galriren.momoassistant.domain.model.TransactionType

/**
 * The callbacks are marked noinline because the returned lambda stores them instead of calling
 * them directly.
 */
@Suppress("NOTHING_TO_INLINE")
internal inline fun DashboardQuickActionsItem(
    noinline onQuickAction: (TransactionType) -> Unit,
    noinline onOpenAgentTools: () -> Unit,
): @Composable LazyItemScope.() -> Unit = @Composable {
    QuickActionsSection(
        modifier = Modifier.padding(horizontal = 16.dp),
        onQuickAction = onQuickAction,
        onOpenAgentTools = onOpenAgentTools,
    )
}
