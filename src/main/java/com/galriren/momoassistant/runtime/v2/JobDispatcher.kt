/*
 * Polls the backend for the next job using the stored JWT and runtimeId, and turns a valid
 * response into an ExecutionJob on the local queue. pollAndDispatch checks credentials first, then
 * calls getNextJob, and then checks the job id before enqueuing. Every exit writes a log line and
 * one CHK-08 diagnostic record, with a duration measured from a single start timestamp.
 * cancelIfQueued works only on the local queue and makes no backend call.
 */
package com.galriren.momoassistant.runtime.v2

import android.util.Log
import com.galriren.momoassistant.core.diagnostics.DiagnosticSource
import com.galriren.momoassistant.core.diagnostics.DiagnosticTraceStore
import com.galriren.momoassistant.data.local.prefs.RuntimeDevicePrefs
import org.json.JSONObject

/**
 * Keeps no mutable state of its own; credentials come from the prefs, and jobs and traces go to
 * the injected queue and trace store.
 */
class JobDispatcher(
    private val v2ApiClient: HustlerPayV2ApiClient,
    private val runtimeDevicePrefs: RuntimeDevicePrefs,
    private val jobQueue: ExecutionJobQueue,
    private val diagnosticTraceStore: DiagnosticTraceStore,
) {

    /**
     * Polls GET /jobs/next and, if a job with an id is available, enqueues it.
     * Returns true if a job was dispatched, false when no job is available,
     * the poll fails, the response has no id, or a poll cycle is skipped due
     * to missing state.
     */
    suspend fun pollAndDispatch(): Boolean {
        // One start time serves every exit path, so each CHK-08 durationMs covers everything up to
        // that exit, including the network call when one was made.
        val startEpochMs = System.currentTimeMillis()

        val token = runtimeDevicePrefs.getJwtToken()
        // A missing JWT stops the poll before any network call, and the coordinator then records
        // its own CHK-07 SKIPPED.
        if (token == null) {
            val durationMs = elapsedSince(startEpochMs)
            Log.w(TAG, "CHK-08 GET /jobs/next SKIPPED durationMs=$durationMs reason=missing JWT")
            diagnosticTraceStore.record(
                checkpointId = "CHK-08",
                source = DiagnosticSource.DISPATCHER,
                status = "SKIPPED",
                durationMs = durationMs,
                payload = mapOf("reason" to "missing JWT"),
            )
            return false
        }
        val runtimeId = runtimeDevicePrefs.getRuntimeId()
        // Checked after the token, so when both are missing only the JWT reason is recorded.
        if (runtimeId == null) {
            val durationMs = elapsedSince(startEpochMs)
            Log.w(TAG, "CHK-08 GET /jobs/next SKIPPED durationMs=$durationMs reason=missing runtimeId")
            diagnosticTraceStore.record(
                checkpointId = "CHK-08",
                source = DiagnosticSource.DISPATCHER,
                status = "SKIPPED",
                durationMs = durationMs,
                payload = mapOf("reason" to "missing runtimeId"),
            )
            return false
        }

        val job = try {
            // The return inside run exits pollAndDispatch itself, so an empty poll becomes
            // SKIPPED, not FAILED, and is logged at debug level rather than warning.
            v2ApiClient.getNextJob(token, runtimeId) ?: run {
                val durationMs = elapsedSince(startEpochMs)
                Log.d(TAG, "CHK-08 GET /jobs/next SKIPPED durationMs=$durationMs reason=no job available")
                diagnosticTraceStore.record(
                    checkpointId = "CHK-08",
                    source = DiagnosticSource.DISPATCHER,
                    status = "SKIPPED",
                    durationMs = durationMs,
                    payload = mapOf("reason" to "no job available"),
                )
                return false
            }
        } catch (e: Exception) {
            // Any exception from the call ends up here as FAILED; when the exception has no
            // message, the payload is an empty map.
            val durationMs = elapsedSince(startEpochMs)
            Log.w(TAG, "CHK-08 GET /jobs/next FAILED durationMs=$durationMs: ${e.message}")
            diagnosticTraceStore.record(
                checkpointId = "CHK-08",
                source = DiagnosticSource.DISPATCHER,
                status = "FAILED",
                durationMs = durationMs,
                payload = e.message?.let { mapOf("error" to it) }.orEmpty(),
            )
            return false
        }

        // optString yields an empty string for a missing key, and isBlank also rejects
        // whitespace-only ids, so a job without a usable id is never enqueued.
        val jobId = job.optString("id")
        if (jobId.isBlank()) {
            val durationMs = elapsedSince(startEpochMs)
            Log.w(TAG, "CHK-08 GET /jobs/next FAILED durationMs=$durationMs reason=malformed job response, no id")
            diagnosticTraceStore.record(
                checkpointId = "CHK-08",
                source = DiagnosticSource.DISPATCHER,
                status = "FAILED",
                durationMs = durationMs,
                payload = mapOf("reason" to "malformed job response, no id"),
            )
            return false
        }

        // The payload's transactionId, when present, serves as the trace id
        // in logs and diagnostics.
        val transactionId = job.optJSONObject("payload")
            ?.optString("transactionId")
            ?.takeIf { it.isNotBlank() }

        // A missing payload becomes an empty JSONObject and a missing type becomes an empty
        // string; enqueuing happens before the OK record, so an OK trace means the job is queued.
        jobQueue.enqueue(
            ExecutionJob(
                id = jobId,
                type = job.optString("type"),
                payload = job.optJSONObject("payload") ?: JSONObject(),
            ),
        )

        val durationMs = elapsedSince(startEpochMs)
        Log.i(TAG, "CHK-08 GET /jobs/next OK durationMs=$durationMs jobId=$jobId traceId=$transactionId type=${job.optString("type")}")
        diagnosticTraceStore.record(
            checkpointId = "CHK-08",
            source = DiagnosticSource.DISPATCHER,
            status = "OK",
            jobId = jobId,
            traceId = transactionId,
            durationMs = durationMs,
            payload = mapOf("type" to job.optString("type")),
        )
        return true
    }

    /**
     * Wall-clock difference in milliseconds, e.g. a start of 1_000 and a current time of 1_250
     * give 250.
     */
    private fun elapsedSince(startEpochMs: Long): Long =
        System.currentTimeMillis() - startEpochMs

    /**
     * Best-effort cancellation hook. Removes the job from the local queue if it
     * is still waiting there, so it is never dequeued locally.
     */
    fun cancelIfQueued(jobId: String) {
        // Called without checking whether the job is queued, and the log line is written either
        // way.
        jobQueue.remove(jobId)
        Log.i(TAG, "Job $jobId removed from local queue (JOB_CANCELLED)")
    }

    private companion object {
        const val TAG = "JobDispatcher"
    }
}
