/*
 * Builds DiagnosticTracesViewModel with the supplied DAO for ViewModelProvider.
 */
package com.galriren.momoassistant.presentation.diagnostics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.data.local.dao.DiagnosticTraceDao

class DiagnosticTracesViewModelFactory(
    private val diagnosticTraceDao: DiagnosticTraceDao
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This check accepts DiagnosticTracesViewModel or any supertype of it. The cast is
        // unchecked because T is erased at runtime.
        if (modelClass.isAssignableFrom(DiagnosticTracesViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return DiagnosticTracesViewModel(diagnosticTraceDao) as T
        }
        // Any unrelated class is rejected here.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
