package com.galriren.momoassistant.runtime.v2.session

/**
 * A single step in the execution pipeline.
 *
 * Steps receive the [ExecutionSession] and return an [ExecutionStepResult]
 * that tells the manager whether to continue, pause, or terminate.
 */
interface ExecutionStep {
    /**
     * A thrown exception ends the session FAILED, with its message as detail.
     */
    suspend fun execute(session: ExecutionSession): ExecutionStepResult
}
