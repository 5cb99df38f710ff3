package com.galriren.momoassistant.runtime.v2

import android.util.Log
import com.galriren.momoassistant.data.local.prefs.RuntimeDevicePrefs
import java.time.Instant
import java.util.UUID

/**
 * Default [RuntimeEventPublisher] backed by the Hustler Pay `runtime/events`
 * endpoint (`HustlerPayV2ApiClient.publishRuntimeEvent`). Skips silently when
 * the device has no JWT or runtimeId yet, like [JobDispatcher] does.
 */
class HustlerPayRuntimeEventPublisher(
    private val v2ApiClient: HustlerPayV2ApiClient,
    private val runtimeDevicePrefs: RuntimeDevicePrefs,
) : RuntimeEventPublisher {

    /**
     * Without a JWT or runtimeId the event is dropped, not queued, so nothing resends it once they
     * exist.
     */
    override fun publish(eventType: String, eventVersion: Int, payload: Map<String, Any?>) {
        val token = runtimeDevicePrefs.getJwtToken() ?: return
        val runtimeId = runtimeDevicePrefs.getRuntimeId() ?: return
        try {
            // Each call gets a fresh eventId and occurredAt, so publishing the same fact twice
            // yields two distinct events.
            v2ApiClient.publishRuntimeEvent(
                jwt = token,
                eventId = UUID.randomUUID().toString(),
                eventType = eventType,
                eventVersion = eventVersion,
                occurredAt = Instant.now().toString(),
                runtimeId = runtimeId,
                payload = payload,
            )
        } catch (e: Exception) {
            // Swallow: event publishing is best-effort, failures are only logged.
            Log.w(TAG, "POST runtime/events ($eventType) failed: ${e.message}")
        }
    }

    private companion object {
        const val TAG = "RuntimeEventPublisher"
    }
}
