package com.galriren.momoassistant.core.ussd

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs [confirmRecipient] against both [timeoutMs] and [isCancelled].
 *
 * Returns:
 *  - [confirmRecipient]'s value if it answers in time (true/false).
 *  - `false` if [timeoutMs] elapses, or if [isCancelled] becomes true, first.
 *
 * [isCancelled] is polled every [pollIntervalMs].
 */
suspend fun awaitRecipientConfirmation(
    rawText: String,
    confirmRecipient: suspend (String) -> Boolean,
    isCancelled: () -> Boolean,
    timeoutMs: Long,
    pollIntervalMs: Long = 200,
): Boolean = coroutineScope {
    val confirmJob = async { confirmRecipient(rawText) }
    val cancelWatch = launch {
        // Cancellation is checked before the first delay, so an already-cancelled flow ends the
        // watcher at once.
        while (isActive && !isCancelled()) delay(pollIntervalMs)
    }
    try {
        val result = withTimeoutOrNull(timeoutMs) {
            // Select prefers the first clause when both are ready, so a finished confirmation
            // beats a cancel.
            select {
                confirmJob.onAwait { it }
                cancelWatch.onJoin { false }
            }
        }
        // A timeout yields null, treated the same as a cancel.
        result ?: false
    } finally {
        // Cancel whichever branch is still running so the scope can complete.
        cancelWatch.cancel()
        // Cancelling a job that has already completed has no effect.
        confirmJob.cancel()
    }
}
