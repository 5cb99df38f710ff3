/*
 * Builds RuntimeDiagnosticsViewModel for ViewModelProvider, giving each instance the
 * RuntimeDiagnostics held by this factory.
 */
package com.galriren.momoassistant.presentation.runtimediagnostics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.galriren.momoassistant.runtime.v2.RuntimeDiagnostics

class RuntimeDiagnosticsViewModelFactory(
    private val runtimeDiagnostics: RuntimeDiagnostics
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype request such as ViewModel itself, so the cast
        // to T holds.
        if (modelClass.isAssignableFrom(RuntimeDiagnosticsViewModel::class.java)) {
            return RuntimeDiagnosticsViewModel(runtimeDiagnostics) as T
        }
        // Any other class is rejected rather than returned under the wrong type.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
