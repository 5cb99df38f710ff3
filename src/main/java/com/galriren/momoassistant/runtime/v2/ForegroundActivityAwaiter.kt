package com.galriren.momoassistant.runtime.v2

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Resolve the current foreground activity, nudging Android to bring us forward
 * if none is available, then polling until one appears or the timeout expires.
 *
 * @param currentActivity returns the live activity or null
 * @param wakeApp fires a launch/bring-to-front intent; invoked at most once
 * @param timeoutMs total time to wait before returning null
 * @param pollIntervalMs sleep between polls
 */
internal suspend fun <T : Any> awaitForegroundActivity(
    currentActivity: () -> T?,
    wakeApp: () -> Unit,
    timeoutMs: Long,
    pollIntervalMs: Long = 200L
): T? = withTimeoutOrNull(timeoutMs) {
    // Checked first so that an activity already in front never triggers wakeApp.
    currentActivity()?.let { return@withTimeoutOrNull it }
    wakeApp()
    // Ends on a found activity or on timeout. With 2000 ms and 200 ms polls, that is about ten
    // checks.
    while (isActive) {
        currentActivity()?.let { return@withTimeoutOrNull it }
        delay(pollIntervalMs)
    }
    null
}
