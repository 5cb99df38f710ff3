package com.galriren.momoassistant.runtime.v2

import androidx.fragment.app.FragmentActivity
import com.galriren.momoassistant.runtime.v2.engine.ExecutionAction
import com.galriren.momoassistant.runtime.v2.engine.ExecutionEngine
import com.galriren.momoassistant.runtime.v2.session.ExecutionPlan
import com.galriren.momoassistant.runtime.v2.session.ExecutionSession
import com.galriren.momoassistant.runtime.v2.session.ExecutionStep
import com.galriren.momoassistant.runtime.v2.session.ExecutionStepResult
import com.galriren.momoassistant.runtime.v2.session.SessionOutcome
import com.galriren.momoassistant.runtime.v2.session.steps.RunUssdFlowStep

/**
 * The execution-specific step list for a resolved job, failing fast when the
 * job context is unresolvable or no interactive activity was available
 * to drive the USSD flow.
 */
internal fun buildExecutionPlan(
    ctx: JobExecutionContextResolver.Result,
    host: FragmentActivity?,
    ussdExecutionEngine: ExecutionEngine,
    foregroundActivityTimeoutMs: Long,
): ExecutionPlan = when (ctx) {
    is JobExecutionContextResolver.Result.Unresolvable ->
        failedPlan("RESOLUTION_FAILED: ${ctx.code}: ${ctx.detail}")
    is JobExecutionContextResolver.Result.Resolved ->
        if (host == null) {
            // A missing host still yields a plan, whose one step completes FAILED. The timeout
            // only appears in the detail text.
            failedPlan("NO_FOREGROUND_ACTIVITY: timed out after ${foregroundActivityTimeoutMs}ms")
        } else {
            // A resolved job with a host always gets exactly one step, the USSD flow run.
            ExecutionPlan(
                steps = listOf(
                    RunUssdFlowStep(
                        action = ExecutionAction.RunUssdFlow(
                            hostActivity = host,
                            flow = ctx.flow,
                            transaction = ctx.transaction,
                            traceId = ctx.traceId,
                        ),
                        ussdExecutionEngine = ussdExecutionEngine,
                    ),
                ),
            )
        }
}

/**
 * A single step that completes FAILED with the detail as trace, so failures end through the same
 * session path as real runs.
 */
private fun failedPlan(detail: String): ExecutionPlan = ExecutionPlan(
    steps = listOf(
        object : ExecutionStep {
            override suspend fun execute(session: ExecutionSession): ExecutionStepResult =
                ExecutionStepResult.Complete(SessionOutcome.FAILED, detail)
        },
    ),
)

/**
 * Duplicate-delivery decision for a job id: report the recorded outcome when
 * it is known, otherwise flag the job for manual reconciliation.
 */
internal fun resolveDuplicateJobDecision(record: ProcessedExecutionJobRecord?): DuplicateJobDecision =
    when {
        // No record means the job id was never seen, so it is handled as new.
        record == null -> DuplicateJobDecision.NotDuplicate
        // A dial may have started with no recorded outcome, so the job is neither treated as new
        // nor reported as known.
        record.outcome == null -> DuplicateJobDecision.UnknownOutcomeNeedsManualReconciliation
        else -> {
            // Matched by exact enum name. A stored string like "Success" matches nothing and falls
            // to manual reconciliation.
            val recordedOutcome = SessionOutcome.entries
                .firstOrNull { it.name == record.outcome }
            if (recordedOutcome == null) {
                DuplicateJobDecision.UnknownOutcomeNeedsManualReconciliation
            } else {
                DuplicateJobDecision.ReportKnownOutcome(
                    outcome = recordedOutcome,
                    trace = record.detail,
                    observedRecipient = record.observedRecipientName,
                )
            }
        }
    }
