/*
 * Turns each WebSocket text frame into JSON, branches on its "type" field, pulls one value per
 * event type and hands it to an optional suspend callback. Callbacks are mutable public fields, so
 * an unset callback means the event is only logged (JOB_ASSIGNED is still traced).
 */
package com.galriren.momoassistant.runtime.v2

import android.util.Log
import com.galriren.momoassistant.core.diagnostics.DiagnosticSource
import com.galriren.momoassistant.core.diagnostics.DiagnosticTraceStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Dispatches V2 WebSocket messages to registered callbacks.
 *
 * Recognized event types:
 *  - JOB_ASSIGNED              → records a diagnostic trace and invokes [onJobAssigned]
 *  - RUNTIME_CONFIGURATION_UPDATED → invokes [onConfigUpdated]
 *  - JOB_CANCELLED             → logged + invokes [onJobCancelled]
 *
 * Malformed payloads are ignored and logged at WARN; unknown types are ignored and logged at DEBUG.
 */
class WebSocketEventDispatcher(
  private val scope: CoroutineScope,
  private val diagnosticTraceStore: DiagnosticTraceStore,
) {

  companion object {
    private const val TAG = "WebSocketEventDispatcher"
  }

  var onJobAssigned: (suspend (nodeId: String?) -> Unit)? = null
  var onJobCancelled: (suspend (jobId: String?) -> Unit)? = null
  var onConfigUpdated: (suspend (configurationVersion: Int) -> Unit)? = null

  /**
   * Returns without awaiting callbacks, because each one is launched as its own coroutine on the
   * injected scope.
   */
  fun dispatch(text: String) {
    val json = try {
      JSONObject(text)
    } catch (e: Exception) {
      Log.w(TAG, "Malformed WS message — ignored: ${e.message}")
      return
    }

    // A missing "type" yields "" and falls into the ignored branch.
    when (json.optString("type")) {
      "JOB_ASSIGNED" -> {
        // optString gives "" for an absent key, so absent or blank nodeId becomes null.
        val nodeId = json.optString("nodeId").ifBlank { null }
        Log.i(TAG, "CHK-05 WebSocket reçu OK nodeId=$nodeId traceId=null (not yet available at this stage)")
        // With a null nodeId the trace payload is an empty map.
        diagnosticTraceStore.record(
          checkpointId = "CHK-05",
          source = DiagnosticSource.WEBSOCKET,
          status = "OK",
          payload = nodeId?.let { mapOf("nodeId" to it) }.orEmpty(),
        )
        onJobAssigned?.let { cb -> scope.launch { cb(nodeId) } }
      }

      "JOB_CANCELLED" -> {
        val jobId = json.optString("jobId").ifBlank { null }
        Log.i(TAG, "JOB_CANCELLED received (jobId=$jobId)")
        onJobCancelled?.let { cb -> scope.launch { cb(jobId) } }
      }

      "RUNTIME_CONFIGURATION_UPDATED" -> {
        // Absent "payload" or "configurationVersion" both yield 0, e.g.
        // {"type":"RUNTIME_CONFIGURATION_UPDATED"} dispatches version 0.
        val version = json.optJSONObject("payload")?.optInt("configurationVersion") ?: 0
        Log.i(TAG, "Config update signal received (v$version)")
        onConfigUpdated?.let { cb -> scope.launch { cb(version) } }
      }

      else -> {
        Log.d(TAG, "WS event ignored in M2: ${json.optString("type")}")
      }
    }
  }
}
