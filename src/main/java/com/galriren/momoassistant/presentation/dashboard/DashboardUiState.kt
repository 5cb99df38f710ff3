/*
 * Holds one immutable snapshot of the dashboard screen: today's counts and volume, wallets, recent
 * transactions, agent identity, readiness flags and gateway migration progress.
 */
package com.galriren.momoassistant.presentation.dashboard

import com.galriren.momoassistant.domain.model.Transaction

/**
 * Every property has a default, so DashboardUiState() is a valid empty first state; changes go
 * through copy because all properties are val.
 */
data class DashboardUiState(
    val transactionsToday: Int = 0,
    val volumeToday: Double = 0.0,
    val successCount: Int = 0,
    val failedCount: Int = 0,
    val pendingCount: Int = 0,
    val wallets: List<DashboardWalletUiState> = emptyList(),
    val recentTransactions: List<Transaction> = emptyList(),
    val agentName: String = "Organisation",
    val agentFirstName: String? = null,
    val pinVerified: Boolean = false,
    val simReady: Boolean = false,
    val gatewayMigrationAvailable: Boolean = false,
    val gatewayMigrationInProgress: Boolean = false,
    val gatewayMigrationError: String? = null,
    val isLoading: Boolean = false
)
