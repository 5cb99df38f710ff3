/*
 * Lets the ViewModel framework build SupportAdvancedViewModel with a coordinator passed in from
 * outside.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.runtime.v2.JobExecutionCoordinator

/**
 * Fabrique qui construit le [SupportAdvancedViewModel]
 * avec la [JobExecutionCoordinator] fournie.
 */
class SupportAdvancedViewModelFactory(
    private val jobExecutionCoordinator: JobExecutionCoordinator
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts SupportAdvancedViewModel or any class it can be assigned to. Any other requested
        // class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(SupportAdvancedViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SupportAdvancedViewModel(jobExecutionCoordinator) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
