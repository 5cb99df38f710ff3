package com.galriren.momoassistant.runtime.v2

/**
 * One processed job id's durable record: the dial-start time and, once the
 * session completes, the outcome. A record with a null [outcome] means the
 * dial may have started but no completion outcome was recorded.
 */
data class ProcessedExecutionJobRecord(
    val jobId: String,
    val dialedAtMillis: Long,
    val outcome: String?,
    val detail: String?,
    val observedRecipientName: String?,
)
