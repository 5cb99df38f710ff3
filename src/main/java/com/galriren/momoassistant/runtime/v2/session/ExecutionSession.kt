package com.galriren.momoassistant.runtime.v2.session

import com.galriren.momoassistant.runtime.v2.ExecutionJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Mutable container for one execution from claim through terminal outcome.
 *
 * Holds the current [state], the owned [job], and a [history] of all state
 * transitions for auditability.
 *
 * State transitions are only performed by [ExecutionSessionManager].
 */
class ExecutionSession internal constructor(
    val job: ExecutionJob
) {
    private val _state = MutableStateFlow<ExecutionSessionState>(ExecutionSessionState.Claimed)
    val state: StateFlow<ExecutionSessionState> = _state.asStateFlow()

    /**
     * History is seeded with Claimed so it always starts with the initial state, timestamped at
     * construction.
     */
    private val _history = mutableListOf(
        SessionTransition(
            state = ExecutionSessionState.Claimed,
            atMillis = System.currentTimeMillis()
        )
    )

    val jobId: String get() = job.id

    /**
     * Returns a copy, so callers cannot alter the recorded transitions.
     */
    val history: List<SessionTransition> get() = _history.toList()

    val isTerminal: Boolean get() = _state.value is ExecutionSessionState.Terminal

    /**
     * The flow is updated before the history entry is appended, so a collector can briefly see the
     * new state before it appears in history.
     */
    internal fun transitionTo(newState: ExecutionSessionState) {
        _state.value = newState
        _history.add(
            SessionTransition(
                state = newState,
                atMillis = System.currentTimeMillis()
            )
        )
    }
}
