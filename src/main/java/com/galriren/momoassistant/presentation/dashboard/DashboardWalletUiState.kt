/*
 * Groups one wallet profile with its latest balance and commission check results and today's
 * income, expense and transaction totals.
 */
package com.galriren.momoassistant.presentation.dashboard

import com.galriren.momoassistant.domain.model.ActiveWalletProfile

data class DashboardWalletUiState(
    val profile: ActiveWalletProfile,
    val balanceText: String?,
    val balanceCheckedAt: Long?,
    val availableBalance: Double?,
    val isBalanceStale: Boolean,
    val commissionCheckText: String?,
    val commissionCheckedAt: Long?,
    val dailyIncome: Double,
    val dailyExpense: Double,
    val transactionsToday: Int,
)
