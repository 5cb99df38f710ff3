package com.galriren.momoassistant.core.ussd

/**
 * Typed terminal results for a USSD execution session.
 */
sealed interface UssdExecutionResult {
    /** The flow completed. */
    data object Completed : UssdExecutionResult

    /** The session failed during execution. */
    data object Failed : UssdExecutionResult

    /** The session timed out before completion. */
    data object TimedOut : UssdExecutionResult

    /** The session state was lost. */
    data object SessionLost : UssdExecutionResult

    /** The user cancelled or aborted the session. */
    data object CancelledByUser : UssdExecutionResult
}
