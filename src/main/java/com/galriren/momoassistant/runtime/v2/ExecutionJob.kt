/*
 * Queued unit of work with id, type and JSON payload; starts PENDING.
 */
package com.galriren.momoassistant.runtime.v2

import org.json.JSONObject

data class ExecutionJob(
    val id: String,
    val type: String,
    val payload: JSONObject,
    val state: ExecutionJobState = ExecutionJobState.PENDING
)
