/*
 * Supplies HistoryViewModel instances to ViewModelProvider, built with the given repository and
 * export use case. create accepts any requested class that HistoryViewModel can be assigned to and
 * casts it unchecked. Any other class throws IllegalArgumentException.
 */
package com.galriren.momoassistant.presentation.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.usecase.ExportTransactionPdfUseCase

class HistoryViewModelFactory(
    private val transactionRepository: TransactionRepository,
    private val exportTransactionPdfUseCase: ExportTransactionPdfUseCase
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(HistoryViewModel::class.java)) {
            return HistoryViewModel(transactionRepository, exportTransactionPdfUseCase) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
