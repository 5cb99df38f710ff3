/*
 * Records diagnostic checkpoint events into Room without blocking the caller. record launches a
 * coroutine in the injected scope, then builds one DiagnosticTraceEntity and inserts it through
 * DiagnosticTraceDao. To build it, the coroutine stamps the payload with a schema version,
 * serializes the payload to JSON and derives a sequence index from the checkpoint id. Any
 * exception inside that coroutine is logged as a warning and swallowed, so the caller cannot tell
 * whether the row was written.
 */
package com.galriren.momoassistant.data.local

import android.util.Log
import com.galriren.momoassistant.core.diagnostics.DiagnosticSource
import com.galriren.momoassistant.core.diagnostics.DiagnosticTraceStore
import com.galriren.momoassistant.data.local.dao.DiagnosticTraceDao
import com.galriren.momoassistant.data.local.entity.DiagnosticTraceEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Persists checkpoint events as structured JSON payloads.
 *
 * Inserts are launched in the supplied [CoroutineScope] without blocking the caller.
 */
class RoomDiagnosticTraceStore(
    private val dao: DiagnosticTraceDao,
    private val scope: CoroutineScope,
) : DiagnosticTraceStore {

    override fun record(
        checkpointId: String,
        source: DiagnosticSource,
        status: String,
        traceId: String?,
        jobId: String?,
        executionSessionId: String?,
        durationMs: Long?,
        payload: Map<String, Any?>,
    ) {
        // Returns as soon as the coroutine is launched, so the insert may finish after record has
        // returned.
        scope.launch {
            try {
                // One timestamp is read once and used for both recordedAt and createdAt, so the
                // two columns are always equal for rows written here.
                val now = System.currentTimeMillis()
                // The caller's map is copied rather than mutated, and a caller key named
                // schemaVersion is overwritten by the constant.
                val enrichedPayload = payload.toMutableMap<String, Any?>().apply {
                    put("schemaVersion", PAYLOAD_SCHEMA_VERSION)
                }
                val json = JSONObject(enrichedPayload).toString()
                // Example: "CHK-12" gives 12 and "7" gives 7, because removePrefix leaves ids
                // without the prefix unchanged; "CHK-abc" gives 0.
                val seq = checkpointId.removePrefix("CHK-").toIntOrNull() ?: 0
                dao.insert(
                    DiagnosticTraceEntity(
                        checkpointId = checkpointId,
                        sequenceIndex = seq,
                        source = source.name,
                        traceId = traceId,
                        jobId = jobId,
                        executionSessionId = executionSessionId,
                        status = status,
                        durationMs = durationMs,
                        payloadJson = json,
                        recordedAt = now,
                        createdAt = now,
                    )
                )
            } catch (e: Exception) {
                // Non-fatal: failures are only logged.
                Log.w(TAG, "record failed (non-fatal): ${e.message}")
            }
        }
    }

    /**
     * PAYLOAD_SCHEMA_VERSION is written into every payload JSON; TAG is used for the failure
     * warning.
     */
    private companion object {
        const val PAYLOAD_SCHEMA_VERSION = 1
        const val TAG = "DiagnosticTraceStore"
    }
}
