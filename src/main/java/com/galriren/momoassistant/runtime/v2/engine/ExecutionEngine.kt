/*
 * Contract for running an action and suspending until its result is known.
 */
package com.galriren.momoassistant.runtime.v2.engine

interface ExecutionEngine {
    suspend fun execute(action: ExecutionAction): ExecutionActionResult
}
