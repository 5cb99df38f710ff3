/*
 * Declares a sink for diagnostic checkpoints. Only the checkpoint id, source and status are
 * required. The trace, job and session ids and the duration default to null, and the payload
 * defaults to an empty map.
 */
package com.galriren.momoassistant.core.diagnostics

interface DiagnosticTraceStore {

    fun record(
        checkpointId: String,
        source: DiagnosticSource,
        status: String,
        traceId: String? = null,
        jobId: String? = null,
        executionSessionId: String? = null,
        durationMs: Long? = null,
        payload: Map<String, Any?> = emptyMap()
    )
}
