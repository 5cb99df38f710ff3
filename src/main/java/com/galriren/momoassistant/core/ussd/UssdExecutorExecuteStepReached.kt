/*
 * Suspends until the session state flow emits a snapshot whose revision differs from the one
 * passed in, and returns it.
 */
package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.service.accessibility.UssdSessionManager
import com.galriren.momoassistant.service.accessibility.UssdSessionSnapshot

import kotlinx.coroutines.flow.first

private suspend inline fun executeStepReached(
    sessionManager: UssdSessionManager,
    from: UssdSessionSnapshot,
): UssdSessionSnapshot {
    // Any differing revision ends the wait, whatever state it carries.
    return sessionManager.state.first { it.revision != from.revision }
}
