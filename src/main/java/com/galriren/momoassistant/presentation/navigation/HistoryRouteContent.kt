/*
 * Wraps the history screen for its navigation destination: RequireActiveSession gets the session
 * flag and callback, while HistoryScreenContent gets the repository, the PDF export use case and
 * the nav controller.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.usecase.ExportTransactionPdfUseCase

/** Tela de histórico de transações. */
@Composable
internal fun AnimatedContentScope.HistoryRouteContent(
    navController: NavHostController,
    sessionValid: Boolean?,
    onAuthenticationRequired: () -> Unit,
    transactionRepository: TransactionRepository,
    exportTransactionPdfUseCase: ExportTransactionPdfUseCase
) {
    // navController is passed through so taps in the history list can open the transaction form.
    RequireActiveSession(sessionValid, onAuthenticationRequired) {
        HistoryScreenContent(transactionRepository, exportTransactionPdfUseCase, navController)
    }
}
