/*
 * Describes what a session step reports after running: keep going, pause for input with a stated
 * reason, or finish with an outcome.
 */
package com.galriren.momoassistant.runtime.v2.session

sealed class ExecutionStepResult {
    data object Continue : ExecutionStepResult()
    data class AwaitInput(
        val reason: String
    ) : ExecutionStepResult()
    data class Complete(
        val outcome: SessionOutcome,
        val detail: String? = null,
        val observedRecipientName: String? = null
    ) : ExecutionStepResult()
}
