/*
 * Builds the history view model from the transaction repository and PDF export use case, then
 * shows the history screen and turns a tapped transaction into navigation to the transaction form.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.usecase.ExportTransactionPdfUseCase
import com.galriren.momoassistant.presentation.history.HistoryScreen
import com.galriren.momoassistant.presentation.history.HistoryViewModel
import com.galriren.momoassistant.presentation.history.HistoryViewModelFactory

@Composable
internal fun HistoryScreenContent(
    transactionRepository: TransactionRepository,
    exportTransactionPdfUseCase: ExportTransactionPdfUseCase,
    navController: NavHostController
) {
    // An existing instance in the current owner is reused, so the new factory matters only on
    // first creation.
    val historyViewModel: HistoryViewModel = viewModel(
        factory = HistoryViewModelFactory(transactionRepository, exportTransactionPdfUseCase)
    )
    // A tap navigates to the form route built from the tapped transaction's type, with its id as
    // repeatFromTransactionId.
    HistoryScreen(
        viewModel = historyViewModel,
        onTransactionClick = { transaction ->
            navController.navigate(
                Screen.TransactionForm.createRoute(
                    transactionType = transaction.transactionType,
                    repeatFromTransactionId = transaction.id
                )
            )
        }
    )
}
