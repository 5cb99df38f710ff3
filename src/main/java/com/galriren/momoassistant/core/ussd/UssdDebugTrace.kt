/*
 * Keeps an observable trace of one USSD session: its id, ordered steps and final result, each
 * exposed as a read-only StateFlow. Call reset when a session starts to clear the steps and
 * result. Steps are appended in order, and updateLastStep can then fill in the newest one, such as
 * its textAfter.
 */
package com.galriren.momoassistant.core.ussd

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class UssdDebugTrace {
    private val _sessionId = MutableStateFlow<String?>(null)
    val sessionId: StateFlow<String?> = _sessionId.asStateFlow()

    private val _steps = MutableStateFlow<List<UssdDebugStep>>(emptyList())
    val steps: StateFlow<List<UssdDebugStep>> = _steps.asStateFlow()

    private val _finalResult = MutableStateFlow<String?>(null)
    val finalResult: StateFlow<String?> = _finalResult.asStateFlow()

    fun reset(sessionId: String) {
        _sessionId.value = sessionId
        _steps.value = emptyList()
        _finalResult.value = null
    }

    fun recordStep(step: UssdDebugStep) {
        // update retries on contention, so concurrent appends are not lost, and each append emits
        // a new list.
        _steps.update { it + step }
    }

    fun updateLastStep(transform: (UssdDebugStep) -> UssdDebugStep) {
        _steps.update { steps ->
            if (steps.isEmpty()) {
                // With no steps yet, the transform is skipped.
                steps
            } else {
                // Copies the list so the list already emitted stays unchanged.
                steps.toMutableList().also { mutable ->
                    mutable[mutable.lastIndex] = transform(mutable.last())
                }
            }
        }
    }

    fun recordFinalResult(result: String) {
        _finalResult.value = result
    }
}
