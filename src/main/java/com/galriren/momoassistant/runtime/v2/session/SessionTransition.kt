/*
 * Pairs an execution session state with a timestamp in milliseconds.
 */
package com.galriren.momoassistant.runtime.v2.session

data class SessionTransition(
    val state: ExecutionSessionState,
    val atMillis: Long
)
