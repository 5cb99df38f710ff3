/*
 * Decides whether a device trust report differs enough from the last one sent, and if so sends it
 * in a heartbeat with fresh telemetry on the injected coroutine scope. The only shared state is
 * the baseline report, which publish compares against, replaces before sending and puts back if
 * the send throws.
 */
package com.galriren.momoassistant.core.security.trust

import android.util.Log
import com.galriren.momoassistant.data.local.prefs.RuntimeDevicePrefs
import com.galriren.momoassistant.runtime.v2.DeviceTelemetryReader
import com.galriren.momoassistant.runtime.v2.HustlerPayV2ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

class DeviceTrustPublisherImpl(
    private val v2ApiClient: HustlerPayV2ApiClient,
    private val runtimeDevicePrefs: RuntimeDevicePrefs,
    private val telemetryReader: DeviceTelemetryReader,
    private val scope: CoroutineScope
) : DeviceTrustPublisher {

    /**
     * Null until a report passes the credential checks, so the first report that has a token and
     * id is always sent.
     */
    private var lastPublishedReport: DeviceTrustReport? = null

    override suspend fun publish(report: DeviceTrustReport) {
        val last = lastPublishedReport
        
        // Anti-storm control: only publish on a level change, new threats or a large score shift
        val levelChanged = last?.level != report.level
        val newHighThreats = run {
            // Only codes added since the baseline count, so a cleared threat does not trigger a
            // send; last [A, B] and now [B] gives an empty difference.
            val currentCodes = report.activeThreats.map { it.code }
            val lastCodes = last?.activeThreats?.map { it.code } ?: emptyList()
            (currentCodes - lastCodes.toSet()).isNotEmpty()
        }
        // With no baseline the delta is 100, which passes the check; a score of 72 after 65 gives
        // 7, below the threshold of 10.
        val scoreDelta = last?.let { abs(it.score - report.score) } ?: 100
        val scoreChanged = scoreDelta >= 10

        if (last != null && !levelChanged && !newHighThreats && !scoreChanged) {
            Log.d("DeviceTrustPublisher", "Trust report change below threshold. Storm control skipped immediate publish.")
            return
        }

        val token = runtimeDevicePrefs.getJwtToken() ?: return
        val installId = runtimeDevicePrefs.getRuntimeId() ?: return

        // Set after the credential checks, so a report dropped for a missing token or id does not
        // become the baseline.
        lastPublishedReport = report

        // publish returns before the heartbeat finishes; failures are logged and restore the
        // previous baseline.
        scope.launch {
            try {
                v2ApiClient.sendHeartbeat(
                    jwt = token,
                    runtimeId = installId,
                    version = "1.0.0-beta.9",
                    telemetry = telemetryReader.read(),
                    deviceTrustPayload = report.heartbeatPayload
                )
                Log.i("DeviceTrustPublisher", "Published significant Device Trust update: score=${report.score} level=${report.level}")
            } catch (e: Exception) {
                Log.w("DeviceTrustPublisher", "Failed to publish Device Trust: ${e.message}")
                // The identity check restores the old baseline only if no later publish has
                // replaced it in the meantime.
                if (lastPublishedReport === report) lastPublishedReport = last
            }
        }
    }
}
