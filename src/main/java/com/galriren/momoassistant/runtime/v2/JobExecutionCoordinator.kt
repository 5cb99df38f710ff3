/*
 * Runs one job from start to end. It asks JobDispatcher to poll and enqueue, peeks the next
 * pending job, and checks ProcessedExecutionJobStore so a job that was already dialed is not
 * dialed again. A new job has its context resolved, waits for a foreground activity, and gets an
 * ExecutionPlan (one USSD step or one failing step). The dial is then marked as started and the
 * plan runs on the Main dispatcher. The terminal state is stored locally, PATCHed to the backend
 * with retries, and announced as a TransactionCompleted event. The top-level functions keep plan
 * building and the duplicate decision apart from the coordinator.
 */
package com.galriren.momoassistant.runtime.v2

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.galriren.momoassistant.core.diagnostics.DiagnosticSource
import com.galriren.momoassistant.core.diagnostics.DiagnosticTraceStore
import com.galriren.momoassistant.data.local.prefs.RuntimeDevicePrefs
import com.galriren.momoassistant.runtime.v2.engine.ExecutionAction
import com.galriren.momoassistant.runtime.v2.engine.ExecutionEngine
import com.galriren.momoassistant.runtime.v2.session.ExecutionPlan
import com.galriren.momoassistant.runtime.v2.session.ExecutionSession
import com.galriren.momoassistant.runtime.v2.session.ExecutionSessionManager
import com.galriren.momoassistant.runtime.v2.session.ExecutionSessionState
import com.galriren.momoassistant.runtime.v2.session.ExecutionStep
import com.galriren.momoassistant.runtime.v2.session.ExecutionStepResult
import com.galriren.momoassistant.runtime.v2.session.SessionOutcome
import com.galriren.momoassistant.runtime.v2.session.steps.RunUssdFlowStep
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Holds no job state itself; the queue, the processed-job store and the prefs carry all state
 * between calls.
 */
class JobExecutionCoordinator(
    private val jobDispatcher: JobDispatcher,
    private val executionJobQueue: ExecutionJobQueue,
    private val contextResolver: JobExecutionContextResolver,
    private val executionSessionManager: ExecutionSessionManager,
    private val ussdExecutionEngine: ExecutionEngine,
    private val v2ApiClient: HustlerPayV2ApiClient,
    private val runtimeDevicePrefs: RuntimeDevicePrefs,
    private val runtimeEventPublisher: RuntimeEventPublisher,
    /** Lambda pour obtenir l'activité courante. */
    private val currentActivity: () -> FragmentActivity?,
    /** Réveille l'app si elle est en arrière‑plan. */
    private val wakeApp: () -> Unit,
    private val processedExecutionJobStore: ProcessedExecutionJobStore,
    /** Trace diagnostique — checkpoints CHK-07 et CHK-15. */
    private val diagnosticTraceStore: DiagnosticTraceStore,
    /** Timeout d'attente de foreground. */
    private val foregroundActivityTimeoutMs: Long = FOREGROUND_ACTIVITY_TIMEOUT_MS
) {
    private companion object {
        const val TAG = "JobExecutionCoordinator"
        /**
         * Default wait for a foreground activity; the same value is quoted in the
         * NO_FOREGROUND_ACTIVITY failure detail, e.g. "timed out after 30000ms".
         */
        const val FOREGROUND_ACTIVITY_TIMEOUT_MS = 30_000L
        /**
         * Three attempts allow at most two waits, 1 s and then 2 s, between PATCH calls.
         */
        const val MAX_REPORT_ATTEMPTS = 3
    }

    /**
     * Returns false only when nothing was dispatched or the queue is empty afterwards; once a job
     * is taken it returns true, even for duplicates, failed plans or unreported outcomes.
     */
    suspend fun executeNextPendingJob(): Boolean {
        val startedAtMs = System.currentTimeMillis()
        val dispatched = jobDispatcher.pollAndDispatch()
        // pollAndDispatch has already recorded the precise CHK-08 reason; this record only marks
        // that the coordinator stopped.
        if (!dispatched) {
            val durationMs = System.currentTimeMillis() - startedAtMs
            Log.w(TAG, "CHK-07 executeNextPendingJob SKIPPED durationMs=$durationMs reason=pollAndDispatch returned false")
            diagnosticTraceStore.record(
                "CHK-07", DiagnosticSource.COORDINATOR, "SKIPPED",
                durationMs = durationMs,
                payload = mapOf("reason" to "pollAndDispatch returned false")
            )
            return false
        }
        // Peeking leaves the job in the queue; in this method only the duplicate branches below
        // remove it explicitly.
        val job = executionJobQueue.peekNextPending()
        if (job == null) {
            val durationMs = System.currentTimeMillis() - startedAtMs
            Log.w(TAG, "CHK-07 executeNextPendingJob SKIPPED durationMs=$durationMs reason=queue empty after poll")
            diagnosticTraceStore.record(
                "CHK-07", DiagnosticSource.COORDINATOR, "SKIPPED",
                durationMs = durationMs,
                payload = mapOf("reason" to "queue empty after poll")
            )
            return false
        }
        val durationMs = System.currentTimeMillis() - startedAtMs
        Log.i(TAG, "CHK-07 executeNextPendingJob OK durationMs=$durationMs jobId=${job.id}")
        diagnosticTraceStore.record(
            "CHK-07", DiagnosticSource.COORDINATOR, "OK",
            jobId = job.id,
            durationMs = durationMs
        )

        // Si le job a déjà été dialé localement (redispatch en doublon), ne pas
        // relancer le dial : reporter le résultat connu ou abandonner le job.
        val existing = processedExecutionJobStore.findByJobId(job.id)
        // Decided from the store before context resolution, so a duplicate never reaches the dial
        // or the foreground wait.
        when (val decision = resolveDuplicateJobDecision(existing)) {
            is DuplicateJobDecision.ReportKnownOutcome -> {
                Log.w(TAG, "job ${job.id} déjà dialé à ${existing?.dialedAtMillis} — redispatch en doublon (backend Recovery Engine), refus de redialer")
                // Removed before reporting so the duplicate is not peeked again on the next cycle.
                executionJobQueue.remove(job.id)
                // The recorded outcome is PATCHed and published again, without calling
                // updateOutcome, because the store already holds it.
                reportOutcome(
                    jobId = job.id,
                    outcome = decision.outcome,
                    detail = decision.detail,
                    observedRecipientName = decision.observedRecipientName
                )
                return true
            }
            // Reached when the stored outcome is null or matches no SessionOutcome name; the job
            // is dropped and nothing is sent to the backend for it here.
            DuplicateJobDecision.UnknownOutcomeNeedsManualReconciliation -> {
                Log.w(TAG, "job ${job.id} : résultat du dial précédent inconnu — réconciliation manuelle requise")
                executionJobQueue.remove(job.id)
                // Pas de reportOutcome : aucun résultat local connu pour ce dial.
                return true
            }
            DuplicateJobDecision.NotDuplicate -> { /* continuer vers dial */ }
        }

        // Résoudre le contexte d'exécution du job
        val contextResult = contextResolver.resolve(job)
        // Résoudre l'activité : récupérer l'activité courante, attendre foreground si nécessaire
        val activity: FragmentActivity? = if (contextResult is JobExecutionContextResolver.Result.Resolved) {
            // Only a resolved context waits for an activity; an unresolvable one skips the wait
            // and fails at once through its plan.
            awaitForegroundActivity(currentActivity, wakeApp, foregroundActivityTimeoutMs)
        } else null

        // Construire un plan local avec activity / waitForeground remplis
        val localPlan = buildExecutionPlan(contextResult, activity, ussdExecutionEngine, foregroundActivityTimeoutMs)

        // Marquer le job comme dialé avant l'envoi USSD réel : un redispatch
        // ultérieur trouvera ce marquage et refusera de redialer.
        if (contextResult is JobExecutionContextResolver.Result.Resolved && activity != null) {
            // Marked only when a real USSD plan will run, and before it runs, so a crash mid-dial
            // leaves a record with a null outcome, which a later redispatch treats as needing
            // manual reconciliation.
            processedExecutionJobStore.markDialStarted(job.id, System.currentTimeMillis())
        }

        // Exécuter la session sur le dispatcher Main
        val result = withContext(Dispatchers.Main) {
            // A null result leaves terminalState null, which reportTerminalStatus records as
            // CHK-15 SKIPPED.
            executionSessionManager.processNextPending(localPlan)
        }
        val terminalState = result?.state?.value
        reportTerminalStatus(job.id, terminalState)
        return true
    }

    /**
     * Only a Terminal state is persisted and reported; any other state, or null, leaves the stored
     * outcome unset and sends no PATCH or event.
     */
    private suspend fun reportTerminalStatus(jobId: String, state: ExecutionSessionState?) {
        val terminal = state as? ExecutionSessionState.Terminal
        if (terminal == null) {
            Log.w(TAG, "CHK-15 reportTerminalStatus SKIPPED jobId=$jobId reason=non-Terminal state ($state)")
            diagnosticTraceStore.record(
                "CHK-15", DiagnosticSource.COORDINATOR, "SKIPPED",
                payload = mapOf("reason" to "non-Terminal state ($state)"),
                jobId = jobId
            )
            return
        }

        Log.i(TAG, "CHK-15 reportTerminalStatus OK jobId=$jobId outcome=${terminal.outcome}")
        diagnosticTraceStore.record(
            "CHK-15", DiagnosticSource.COORDINATOR, "OK",
            jobId = jobId,
            payload = mapOf("outcome" to terminal.outcome.name)
        )

        // Persister le résultat localement avant le PATCH backend.
        processedExecutionJobStore.updateOutcome(
            jobId = jobId,
            outcome = terminal.outcome.name,
            detail = terminal.detail,
            observedRecipientName = terminal.observedRecipientName
        )

        // The local write happens first, so a redispatch can replay the outcome even when this
        // PATCH fails.
        reportOutcome(
            jobId = jobId,
            outcome = terminal.outcome,
            detail = terminal.detail,
            observedRecipientName = terminal.observedRecipientName
        )
    }

    /**
     * Mappe SessionOutcome → JobStatus, envoie le statut au backend puis publie l'événement.
     */
    private suspend fun reportOutcome(
        jobId: String,
        outcome: SessionOutcome,
        detail: String?,
        observedRecipientName: String?
    ) {
        // For example, CANCELLED with detail "x" gives status "REJECTED" and the result {reason:
        // CANCELLED_BY_USER, detail: "x"}.
        val (status, executionResult) = mapSessionOutcomeToJobStatus(outcome, detail)

        // A missing JWT returns before both the PATCH and the TransactionCompleted event.
        val token = runtimeDevicePrefs.getJwtToken()
        if (token == null) {
            Log.w(TAG, "reportOutcome: no JWT — job $jobId resterait RUNNING sans ce patch")
            return
        }

        // The client call runs on the IO dispatcher; the retry delays suspend there.
        withContext(Dispatchers.IO) {
            // Retry simple : 3 tentatives, backoff exponentiel 1 s → 2 s
            var delayMs = 1_000L
            for (attempt in 1..MAX_REPORT_ATTEMPTS) {
                try {
                    v2ApiClient.updateJobStatus(
                        jwt = token,
                        jobId = jobId,
                        status = status,
                        executionResult = executionResult,
                        observedRecipientName = observedRecipientName
                    )
                    Log.d(TAG, "PATCH jobs/$jobId status=$status OK (tentative $attempt)")
                    // Leaves only the retry block, so the event below is still published after a
                    // success.
                    return@withContext
                } catch (e: Exception) {
                    Log.w(TAG, "PATCH jobs/$jobId status failed (tentative $attempt/$MAX_REPORT_ATTEMPTS): ${e.message}")
                    // Trace: a failure on attempt 1 waits 1000 ms, a failure on attempt 2 waits
                    // 2000 ms, and a failure on attempt 3 exits the loop with no wait; after the
                    // last attempt the doubled delay is never used.
                    if (attempt < MAX_REPORT_ATTEMPTS) delay(delayMs)
                    delayMs *= 2
                }
            }
        }
        // Émettre l'événement même en cas d'échec réseau
        runtimeEventPublisher.publish(
            eventType = "TransactionCompleted",
            eventVersion = 1,
            payload = mapOf(
                "jobId" to jobId,
                "status" to status,
                "executionResult" to executionResult,
                "observedRecipientName" to observedRecipientName
            )
        )
    }

}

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
            // Resolved but no activity arrived within the timeout, so the session completes as
            // FAILED with this detail instead of dialing.
            failedPlan("NO_FOREGROUND_ACTIVITY: timed out after ${foregroundActivityTimeoutMs}ms")
        } else {
            // A single-step plan; host, flow, transaction and traceId all come from the resolved
            // context and the awaited activity.
            ExecutionPlan(
                steps = listOf(
                    RunUssdFlowStep(
                        action = ExecutionAction.RunUssdFlow(
                            host = host,
                            flow = ctx.flow,
                            transaction = ctx.transaction,
                            traceId = ctx.traceId,
                        ),
                        engine = ussdExecutionEngine,
                    ),
                ),
            )
        }
}

/**
 * A one-step plan that completes at once with FAILED and the given detail, so a failure before
 * dialing goes through the same session path as a real run.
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
        // No record means the job was never marked as dialed on this device.
        record == null -> DuplicateJobDecision.NotDuplicate
        // The dial was marked but no outcome was stored, so the previous result cannot be known.
        record.outcome == null -> DuplicateJobDecision.UnknownOutcomeNeedsManualReconciliation
        else -> {
            // The stored string is matched against SessionOutcome names exactly; a string that
            // matches none is treated like a missing outcome.
            val recordedOutcome = SessionOutcome.entries
                .firstOrNull { it.name == record.outcome }
            if (recordedOutcome == null) {
                DuplicateJobDecision.UnknownOutcomeNeedsManualReconciliation
            } else {
                // The stored detail and recipient name are passed through unchanged for
                // re-reporting.
                DuplicateJobDecision.ReportKnownOutcome(
                    outcome = recordedOutcome,
                    detail = record.detail,
                    observedRecipientName = record.observedRecipientName,
                )
            }
        }
    }
