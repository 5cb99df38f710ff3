/*
 * Durable per-job records that the coordinator reads before dialing, marks when a dial starts, and
 * updates once the session completes.
 */
package com.galriren.momoassistant.runtime.v2

interface ProcessedExecutionJobStore {
    suspend fun findByJobId(jobId: String): ProcessedExecutionJobRecord?

    /**
     * Persists the dial-start marker for [jobId].
     */
    suspend fun markDialStarted(jobId: String, atMillis: Long)

    suspend fun updateOutcome(
        jobId: String,
        outcome: String,
        detail: String?,
        observedRecipientName: String?,
    )
}
