/*
 * Keeps the latest step and HTTP call details in one StateFlow snapshot. Each record method copies
 * the snapshot, replaces its own group of fields and stamps lastUpdatedAt, leaving the other
 * fields untouched.
 */
package com.galriren.momoassistant.runtime.v2

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RuntimeDiagnostics {
    private val _state = MutableStateFlow(RuntimeDiagnosticsState())
    val state: StateFlow<RuntimeDiagnosticsState> = _state.asStateFlow()

    fun recordStepSuccess(step: String) {
        _state.value = _state.value.copy(
            lastSuccessfulStep = step,
            lastUpdatedAt = System.currentTimeMillis()
        )
    }

    /**
     * Code and error body are overwritten even when null, so a call with no error body clears an
     * earlier one.
     */
    fun recordCall(method: String, endpoint: String, httpCode: Int?, errorBody: String?) {
        _state.value = _state.value.copy(
            lastHttpMethod = method,
            lastEndpoint = endpoint,
            lastHttpCode = httpCode,
            lastErrorBody = errorBody,
            lastUpdatedAt = System.currentTimeMillis()
        )
    }
}
