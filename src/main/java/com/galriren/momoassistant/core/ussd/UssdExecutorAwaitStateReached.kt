/*
 * Suspends until the session manager's state flow emits a snapshot at the target state or in any
 * terminal state, and returns that snapshot.
 */
package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.service.accessibility.UssdSessionManager
import com.galriren.momoassistant.service.accessibility.UssdSessionSnapshot
import com.galriren.momoassistant.service.accessibility.UssdSessionState

import kotlinx.coroutines.flow.first

private suspend inline fun awaitStateReached(
    sessionManager: UssdSessionManager,
    targetState: UssdSessionState,
): UssdSessionSnapshot {
    // A terminal state also ends the wait, so callers must check which case matched.
    return sessionManager.state.first { snapshot ->
        snapshot.state == targetState || snapshot.state.isTerminal()
    }
}
