package com.galriren.momoassistant.presentation.dashboard

import com.galriren.momoassistant.core.finance.balance.BalanceState
import com.galriren.momoassistant.core.utils.extractMtnAvailableAmount
import com.galriren.momoassistant.core.utils.toCurrencyFormat
import com.galriren.momoassistant.domain.model.ActiveWalletProfile
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.TreasuryClassification
import com.galriren.momoassistant.domain.model.classifyTreasury

internal fun buildDashboardWallets(
    profiles: List<ActiveWalletProfile>,
    walletStates: Map<String, BalanceState>,
    allTransactions: List<Transaction>,
    startOfTodayMillis: Long,
    endOfTodayMillis: Long,
): List<DashboardWalletUiState> {
    // Both bounds are inclusive; only SUCCESS transactions count toward today's totals.
    val todayTransactions = allTransactions.filter {
        it.status == TransactionStatus.SUCCESS &&
            it.createdAt in startOfTodayMillis..endOfTodayMillis
    }
    return profiles.map { profile ->
        val state = profile.simIdentity?.let { walletStates[it] }
        val walletTransactions = todayTransactions.filter { it.networkProfileId == profile.id }
        // Looks at all transactions, not only today's or successful ones, so the latest commission
        // check is kept across days; null if none exists.
        val commissionCheck = allTransactions
            .filter {
                it.networkProfileId == profile.id &&
                    it.transactionType == TransactionType.COMMISSION_CHECK
            }
            .maxByOrNull { it.createdAt }

        DashboardWalletUiState(
            profile = profile,
            balanceText = state?.verifiedBalance?.toCurrencyFormat(profile.currency),
            balanceCheckedAt = state?.lastVerifiedAtMillis,
            availableBalance = state?.availableBalance,
            isBalanceStale = state?.isStale ?: true,
            commissionCheckText = extractCommissionText(commissionCheck, profile.currency),
            commissionCheckedAt = commissionCheck?.createdAt,
            dailyIncome = walletTransactions.filter(::isDailyIncome).sumOf { it.amount },
            dailyExpense = walletTransactions.filter(::isDailyExpense).sumOf { it.amount },
            transactionsToday = walletTransactions.size,
        )
    }
}

private fun extractCommissionText(
    transaction: Transaction?,
    currencyCode: String,
): String? = transaction?.resultMessage?.extractMtnAvailableAmount(
    currencyCode = currencyCode,
    accountLabel = "available commission balance",
)

private fun isDailyIncome(transaction: Transaction): Boolean = classifyTreasury(
    transactionType = transaction.transactionType,
    subtype = transaction.externalSubtype,
) == TreasuryClassification.INCOME

private fun isDailyExpense(transaction: Transaction): Boolean = classifyTreasury(
    transactionType = transaction.transactionType,
    subtype = transaction.externalSubtype,
) == TreasuryClassification.EXPENSE

/**
 * Blank input gives null; repeated spaces leave empty pieces that are skipped, so "  Ama  Mensah "
 * gives "Ama". Tabs are not separators.
 */
internal fun firstNameOf(displayName: String): String? = displayName
    .trim()
    .split(" ")
    .firstOrNull { it.isNotBlank() }
