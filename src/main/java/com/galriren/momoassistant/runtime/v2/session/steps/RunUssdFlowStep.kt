/*
 * Runs one USSD flow action through the execution engine as a single session step. It turns the
 * engine's success or failure into a completed result, so running this step ends the session.
 */
package com.galriren.momoassistant.runtime.v2.session.steps

import com.galriren.momoassistant.runtime.v2.engine.ExecutionAction
import com.galriren.momoassistant.runtime.v2.engine.ExecutionActionResult
import com.galriren.momoassistant.runtime.v2.engine.ExecutionEngine
import com.galriren.momoassistant.runtime.v2.session.ExecutionSession
import com.galriren.momoassistant.runtime.v2.session.ExecutionStep
import com.galriren.momoassistant.runtime.v2.session.ExecutionStepResult
import com.galriren.momoassistant.runtime.v2.session.SessionOutcome

class RunUssdFlowStep(
    private val action: ExecutionAction.RunUssdFlow,
    private val engine: ExecutionEngine
) : ExecutionStep {
    override suspend fun execute(session: ExecutionSession): ExecutionStepResult {
        // Both branches return Complete, so this step never yields Continue or AwaitInput. The
        // success output or the failure reason becomes detail, and the observed recipient name is
        // passed on even when the flow fails.
        return when (val result = engine.execute(action)) {
            is ExecutionActionResult.Success -> ExecutionStepResult.Complete(
                outcome = SessionOutcome.SUCCESS,
                detail = result.output,
                observedRecipientName = result.observedRecipientName
            )
            is ExecutionActionResult.Failure -> ExecutionStepResult.Complete(
                outcome = SessionOutcome.FAILED,
                detail = result.reason,
                observedRecipientName = result.observedRecipientName
            )
        }
    }
}
