package com.galriren.momoassistant.runtime.v2.session

import com.galriren.momoassistant.runtime.v2.ExecutionJob
import com.galriren.momoassistant.runtime.v2.ExecutionJobQueue
import com.galriren.momoassistant.runtime.v2.ExecutionJobState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Coordinates session creation and ordered pipeline execution.
 *
 * ## Lifecycle per execution
 *
 * 1. [processNextPending] — peeks for a PENDING job, then starts a session.
 * 2. [startSession] — marks the [ExecutionJob] as RUNNING, creates an
 *    [ExecutionSession], and runs the pipeline.
 * 3. [runPipeline] — transitions through Preparing → Executing and iterates
 *    [ExecutionStep]s in order. Each step receives the session and returns a
 *    [ExecutionStepResult] that guides the manager:
 *    - [ExecutionStepResult.Continue] → advance to the next step
 *    - [ExecutionStepResult.Complete] → transition to Completing → Terminal,
 *      mark the job COMPLETED, stop
 *    - [ExecutionStepResult.AwaitInput] → transition to AwaitingInput, stop
 *    A step that throws ends the session as a FAILED terminal.
 *
 * ## Why the manager is the sole mutator
 *
 * [ExecutionJobState] and [ExecutionSessionState] must have exactly one
 * mutation authority. The manager owns all transitions. Steps return results —
 * they never touch state themselves.
 */
class ExecutionSessionManager(
    private val jobQueue: ExecutionJobQueue,
    private val defaultPlan: ExecutionPlan = ExecutionPlan(emptyList())
) {
    private val _sessions = MutableStateFlow<Map<String, ExecutionSession>>(emptyMap())
    val sessions: StateFlow<Map<String, ExecutionSession>> = _sessions.asStateFlow()

    fun get(jobId: String): ExecutionSession? = _sessions.value[jobId]

    /**
     * Attempt to start a session for the next pending job.
     *
     * Uses [ExecutionJobQueue.peekNextPending] to find work, then claims
     * it via [startSession]. Returns the new session or null if no work.
     */
    suspend fun processNextPending(
        planOverride: ExecutionPlan? = null
    ): ExecutionSession? {
        // Peeking does not remove the job; the RUNNING update in startSession is what claims it.
        val job = jobQueue.peekNextPending() ?: return null
        return startSession(job, planOverride ?: defaultPlan)
    }

    private suspend fun startSession(
        job: ExecutionJob,
        plan: ExecutionPlan
    ): ExecutionSession {
        // 1. Mark job as running — this is the claim.
        jobQueue.updateState(job.id, ExecutionJobState.RUNNING)

        // 2. Create session and register it.
        val session = ExecutionSession(job)
        // Assigns a new map so collectors of sessions get a new value. A repeated job id replaces
        // the earlier session.
        _sessions.value = _sessions.value + (job.id to session)

        // 3. Enter execution boundary and run the pipeline.
        runPipeline(session, plan)

        // 4. If the pipeline reached a terminal state, mark job completed.
        if (session.state.value is ExecutionSessionState.Terminal) {
            // Any Terminal outcome, including FAILED, marks the job COMPLETED. AwaitingInput or
            // Preparing leaves it RUNNING.
            jobQueue.updateState(job.id, ExecutionJobState.COMPLETED)
        }

        return session
    }

    private suspend fun runPipeline(
        session: ExecutionSession,
        plan: ExecutionPlan
    ) {
        // Transition from Claimed → Preparing → Executing.
        if (plan.steps.isEmpty()) {
            // An empty plan stops at Preparing. The session is not terminal, so the job stays
            // RUNNING.
            session.transitionTo(ExecutionSessionState.Preparing)
            return
        }

        session.transitionTo(ExecutionSessionState.Preparing)
        session.transitionTo(ExecutionSessionState.Executing)

        // Steps run one at a time in list order. If the last step returns Continue, the loop falls
        // through to the FAILED terminal below.
        for (step in plan.steps) {
            // CancellationException is rethrown so a cancelled step stops the caller; other
            // exceptions are recorded as FAILED.
            val result = try {
                step.execute(session)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failing step ends the session as a failure.
                session.transitionTo(
                    ExecutionSessionState.Terminal(
                        outcome = SessionOutcome.FAILED,
                        detail = e.message
                    )
                )
                return
            }
            when (result) {
                is ExecutionStepResult.Continue -> {
                    // Advance to the next step — no state change.
                }
                is ExecutionStepResult.AwaitInput -> {
                    // Returns without a terminal state, so the job is left RUNNING.
                    session.transitionTo(ExecutionSessionState.AwaitingInput(result.reason))
                    return
                }
                is ExecutionStepResult.Complete -> {
                    // Completing is recorded so history shows it just before Terminal.
                    session.transitionTo(ExecutionSessionState.Completing)
                    session.transitionTo(
                        ExecutionSessionState.Terminal(
                            outcome = result.outcome,
                            detail = result.detail,
                            observedRecipientName = result.observedRecipientName
                        )
                    )
                    return
                }
            }
        }

        // All steps completed without a terminal result — treat as failure.
        session.transitionTo(
            ExecutionSessionState.Terminal(
                outcome = SessionOutcome.FAILED,
                detail = "Pipeline ended without a terminal result"
            )
        )
    }
}
