package com.galriren.momoassistant.runtime.v2.session

/**
 * Typed state of an execution session — the pipeline state machine.
 *
 * Sessions progress linearly through pre-execution states, enter the
 * execution boundary once, then reach a terminal outcome or wait for input.
 *
 * ```
 *   Claimed → Preparing → Executing → [Completing] → Terminal
 *                                  ↘ AwaitingInput
 * ```
 */
sealed class ExecutionSessionState {

    /** Job claimed — session created, pipeline not yet started. */
    data object Claimed : ExecutionSessionState()

    /** Pre-execution preparation before the steps run. */
    data object Preparing : ExecutionSessionState()

    /** The execution boundary — pipeline steps in progress. */
    data object Executing : ExecutionSessionState()

    /** A step reported completion; the terminal outcome follows. */
    data object Completing : ExecutionSessionState()

    /**
     * Session is paused waiting for user input.
     *
     * @property reason Human-readable explanation of what input is needed.
     */
    data class AwaitingInput(val reason: String) : ExecutionSessionState()

    /** Session reached a terminal outcome. */
    data class Terminal(
        val outcome: SessionOutcome,
        val detail: String? = null,
        val observedRecipientName: String? = null
    ) : ExecutionSessionState()
}
