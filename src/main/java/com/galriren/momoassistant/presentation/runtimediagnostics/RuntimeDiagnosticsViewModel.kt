/*
 * Hands the UI the diagnostics state flow owned by RuntimeDiagnostics unchanged, so collectors see
 * its emissions directly.
 */
package com.galriren.momoassistant.presentation.runtimediagnostics

import androidx.lifecycle.ViewModel

import com.galriren.momoassistant.runtime.v2.RuntimeDiagnostics
import com.galriren.momoassistant.runtime.v2.RuntimeDiagnosticsState

import kotlinx.coroutines.flow.StateFlow

class RuntimeDiagnosticsViewModel(
    runtimeDiagnostics: RuntimeDiagnostics
) : ViewModel() {
    val state: StateFlow<RuntimeDiagnosticsState> = runtimeDiagnostics.state
}
