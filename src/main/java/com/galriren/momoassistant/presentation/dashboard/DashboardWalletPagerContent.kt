/*
 * Wraps a WalletPager call in a composable lambda, fixing the pager's wallets, initial focus,
 * callbacks, privacy flag and modifier before composition.
 */
package com.galriren.momoassistant.presentation.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The arguments are plain values captured when the lambda is built. The wallet list and privacy
 * flag therefore stay fixed for that lambda and do not track later changes.
 */
@Suppress("NOTHING_TO_INLINE")
private inline fun DashboardWalletPagerContent(
    wallets: List<DashboardWalletUiState>,
    initialFocusedProfileId: Long?,
    noinline onWalletPageSettled: (Long) -> Unit,
    noinline onBalanceCheck: () -> Unit,
    noinline onCommissionCheck: () -> Unit,
    noinline onNavigateToNetworkProfiles: () -> Unit,
    localPrivacyMode: Boolean,
    noinline onTogglePrivacyMode: () -> Unit,
    modifier: Modifier,
): @Composable () -> Unit = @Composable {
    WalletPager(
        wallets = wallets,
        initialFocusedProfileId = initialFocusedProfileId,
        onWalletPageSettled = onWalletPageSettled,
        onBalanceCheck = onBalanceCheck,
        onCommissionCheck = onCommissionCheck,
        onNavigateToNetworkProfiles = onNavigateToNetworkProfiles,
        isPrivacyMode = localPrivacyMode,
        onTogglePrivacyMode = onTogglePrivacyMode,
        modifier = modifier,
    )
}
