/*
 * Produces a lazy-list item lambda for the wallet pager. It combines wallets from the UI state
 * with focus and privacy handling from the view model, and routes balance and commission taps
 * through the quick-action callback.
 */
package com.galriren.momoassistant.presentation.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.presentation.components.LocalPrivacyMode

@Suppress("NOTHING_TO_INLINE")
internal inline fun DashboardWalletsItem(
    viewModel: DashboardViewModel,
    noinline onQuickAction: (TransactionType) -> Unit,
    noinline onNavigateToNetworkProfiles: () -> Unit,
    uiState: State<DashboardUiState>,
): @Composable LazyItemScope.() -> Unit = @Composable {
    // Balance and commission taps reuse onQuickAction with fixed TransactionType values. Privacy
    // mode comes from the LocalPrivacyMode composition local, not from uiState.
    WalletPager(
        wallets = uiState.value.wallets,
        initialFocusedProfileId = viewModel.initialFocusedProfileId,
        onWalletPageSettled = { viewModel.onWalletPageSettled(it) },
        onBalanceCheck = { onQuickAction(TransactionType.BALANCE_CHECK) },
        onCommissionCheck = { onQuickAction(TransactionType.COMMISSION_CHECK) },
        onNavigateToNetworkProfiles = onNavigateToNetworkProfiles,
        isPrivacyMode = LocalPrivacyMode.current,
        onTogglePrivacyMode = { viewModel.onTogglePrivacyMode() },
    )
}
