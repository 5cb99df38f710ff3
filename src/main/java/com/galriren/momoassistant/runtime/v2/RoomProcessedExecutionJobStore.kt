/*
 * Adapts Room storage to the ProcessedExecutionJobStore contract, converting between
 * ProcessedExecutionJobEntity rows and ProcessedExecutionJobRecord values keyed by job id.
 * markDialStarted creates a row through the DAO's insertIfAbsent with no outcome yet,
 * updateOutcome later fills that outcome in, and findByJobId reads the row back.
 */
package com.galriren.momoassistant.runtime.v2

import com.galriren.momoassistant.data.local.dao.ProcessedExecutionJobDao
import com.galriren.momoassistant.data.local.entity.ProcessedExecutionJobEntity

/**
 * [ProcessedExecutionJobStore] backed by Room through [ProcessedExecutionJobDao].
 */
class RoomProcessedExecutionJobStore(
    private val dao: ProcessedExecutionJobDao,
) : ProcessedExecutionJobStore {

    /**
     * Returns null when the DAO finds no row; otherwise copies each entity field into the record
     * one to one.
     */
    override suspend fun findByJobId(jobId: String): ProcessedExecutionJobRecord? =
        dao.findByJobId(jobId)?.let {
            ProcessedExecutionJobRecord(
                jobId = it.jobId,
                dialedAtMillis = it.dialedAtMillis,
                outcome = it.outcome,
                detail = it.detail,
                observedRecipientName = it.observedRecipientName,
            )
        }

    /**
     * Stores only the dial time, leaving outcome, detail and observed recipient name null until
     * updateOutcome sets them.
     */
    override suspend fun markDialStarted(jobId: String, atMillis: Long) {
        dao.insertIfAbsent(
            ProcessedExecutionJobEntity(
                jobId         = jobId,
                dialedAtMillis = atMillis,
                outcome       = null,
                detail        = null,
                observedRecipientName = null,
            )
        )
    }

    override suspend fun updateOutcome(
        jobId: String,
        outcome: String,
        detail: String?,
        observedRecipientName: String?,
    ) {
        dao.updateOutcome(
            jobId                 = jobId,
            outcome               = outcome,
            detail                = detail,
            observedRecipientName = observedRecipientName,
        )
    }
}
