/*
 * Suspends until the session state flow emits a terminal snapshot, then returns it.
 */
package com.galriren.momoassistant.core.ussd

import com.galriren.momoassistant.service.accessibility.UssdSessionManager
import com.galriren.momoassistant.service.accessibility.UssdSessionSnapshot

import kotlinx.coroutines.flow.first

private suspend inline fun awaitTerminalReached(sessionManager: UssdSessionManager): UssdSessionSnapshot {
    // Non-terminal emissions are skipped.
    return sessionManager.state.first { it.state.isTerminal() }
}
