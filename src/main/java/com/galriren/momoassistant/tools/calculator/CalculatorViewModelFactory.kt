/*
 * Builds a CalculatorViewModel around the given ToolHistoryRepository when the ViewModel framework
 * asks for that class, and throws for any other requested class.
 */
package com.galriren.momoassistant.tools.calculator

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.galriren.momoassistant.domain.repository.ToolHistoryRepository

/**
 * Factory pour instancier [CalculatorViewModel] avec injection du [ToolHistoryRepository].
 */
class CalculatorViewModelFactory(
    private val toolHistoryRepository: ToolHistoryRepository,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This also matches a request for a supertype of CalculatorViewModel, such as ViewModel
        // itself, so the unchecked cast below always fits the requested type.
        if (modelClass.isAssignableFrom(CalculatorViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CalculatorViewModel(toolHistoryRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
