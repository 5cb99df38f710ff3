/*
 * Wraps a remote JSON HTTP API for an Android device runtime: logging in, registering the node,
 * runtime and SIMs, sending heartbeats, polling for jobs, reporting job status and publishing
 * runtime events. Each public method builds a JSONObject body and passes it to post, patch, get or
 * getArray. Those helpers read the base URL from RuntimeDevicePrefs, add a Bearer header when a
 * token is given, and all end in execute. execute runs the call synchronously through OkHttp, logs
 * it with access tokens redacted, records it in RuntimeDiagnostics and throws V2ApiException on a
 * non-2xx status. Ids returned by registerNode and registerRuntime are the nodeId and runtimeId
 * that later calls take.
 */
package com.galriren.momoassistant.runtime.v2

import android.util.Log
import com.galriren.momoassistant.core.security.trust.DeviceTrustHeartbeatPayload
import com.galriren.momoassistant.data.local.prefs.RuntimeDevicePrefs
import com.galriren.momoassistant.domain.model.RuntimeStatus
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state beyond its injected collaborators; the base URL is re-read from prefs on every
 * request, so a changed URL applies from the next call.
 */
class HustlerPayV2ApiClient(
    private val okHttpClient: OkHttpClient,
    private val runtimeDevicePrefs: RuntimeDevicePrefs,
    private val diagnostics: RuntimeDiagnostics,
) {

    /**
     * @throws V2ApiException if non-2xx HTTP response
     * @throws java.io.IOException if network fails
     */
    fun login(email: String, password: String): String {
        val body = JSONObject()
            .put("email", email)
            .put("password", password)
        // Copy of the body with the password masked, used only for logging.
        val logBody = JSONObject()
            .put("email", email)
            .put("password", "•••")
        // Sent without an Authorization header, since no token exists yet; logOverride makes the
        // logs show the masked copy while the real password goes on the wire.
        val resp = post("/api/v1/auth/login", body, jwt = null, logOverride = logBody)
        // A 2xx response without accessToken makes getString throw JSONException; a blank body
        // becomes an empty object and fails the same way.
        return resp.getString("accessToken")
    }

    fun registerNode(
        jwt: String,
        req: RegisterNodeRequest,
    ): String {
        // Each capability becomes one object in the array; an empty list sends an empty array
        // rather than omitting the key.
        val caps = JSONArray()
        req.capabilities.forEach { c ->
            caps.put(
                JSONObject()
                    .put("providerCode", c.providerCode)
                    .put("adapterCode", c.adapterCode)
                    .put("capability", c.capability)
                    .put("enabled", c.enabled),
            )
        }
        // type and region are fixed values; only code, name, country, operatorCode and
        // capabilities come from the request.
        val body = JSONObject()
            .put("code", req.code)
            .put("name", req.name)
            .put("type", "ANDROID_DEVICE")
            .put("region", "WEST_AFRICA")
            .put("country", req.country)
            .put("operatorCode", req.operatorCode)
            .put("capabilities", caps)
        val resp = post("/api/v1/execution-nodes/register", body, jwt)
        return resp.getString("id")
    }

    fun registerRuntime(jwt: String, nodeId: String, version: String): String {
        val body = JSONObject()
            .put("nodeId", nodeId)
            .put("type", "ANDROID_DEVICE")
            .put("version", version)
        val resp = post("/api/v1/execution-runtimes/register", body, jwt)
        return resp.getString("id")
    }

    /** GET /api/v1/execution-runtimes?nodeId=<nodeId> → first runtime or null. */
    fun findRuntimeByNodeId(jwt: String, nodeId: String): JSONObject? {
        val arr = getArray("/api/v1/execution-runtimes?nodeId=$nodeId", jwt)
        // Only the first runtime is used and any others are ignored; a blank response body parses
        // as an empty array and so yields null.
        return if (arr.length() > 0) arr.getJSONObject(0) else null
    }

    fun updateRuntime(jwt: String, runtimeId: String, version: String) {
        val body = JSONObject().put("version", version)
        patch("/api/v1/execution-runtimes/$runtimeId", body, jwt)
    }

    fun downloadConfig(jwt: String, runtimeId: String): JSONObject? =
        try {
            get("/api/v1/execution-runtime-configurations/$runtimeId", jwt)
        } catch (e: V2ApiException) {
            // A 404 is read as no configuration yet and mapped to null; other statuses and
            // IOExceptions propagate. A blank 2xx body gives an empty object, not null.
            if (e.httpStatusCode == 404) null else throw e
        }

    data class RegisterCapabilityRequest(
        val providerCode: String,
        val adapterCode: String,
        val capability: String,
        val enabled: Boolean = true,
    )

    data class RegisterNodeRequest(
        val code: String,
        val name: String,
        val country: String,
        val operatorCode: String,
        val capabilities: List<RegisterCapabilityRequest>,
    )

    fun registerSim(jwt: String, req: RegisterSimRequest): String {
        val body = JSONObject()
            .put("runtimeId", req.runtimeId)
            .put("displayName", req.displayName)
            .put("providerCode", req.providerCode)
            .put("operatorCode", req.operatorCode)
            .put("countryCode", req.countryCode)
        /**
         * slotIndex is left out of the body entirely when null rather than sent as JSON null.
         */
        req.slotIndex?.let { body.put("slotIndex", it) }
        val resp = post("/api/v1/merchant-sims/register", body, jwt)
        return resp.getString("id")
    }

    fun updateSimDisplayName(jwt: String, simId: String, displayName: String) {
        val body = JSONObject().put("displayName", displayName)
        patch("/api/v1/merchant-sims/$simId", body, jwt)
    }

    fun sendSimHeartbeat(jwt: String, simId: String) {
        // The empty object serialises to "{}", so the request still carries a JSON body.
        post("/api/v1/merchant-sims/$simId/heartbeat", JSONObject(), jwt)
    }

    data class RegisterSimRequest(
        val runtimeId: String,
        val displayName: String,
        val providerCode: String,
        val operatorCode: String,
        val countryCode: String,
        val slotIndex: Int? = null,
    )

    /**
     * @throws V2ApiException if non-2xx HTTP response
     * @throws java.io.IOException if network fails
     */
    fun sendHeartbeat(
        jwt: String,
        runtimeId: String,
        version: String,
        telemetry: DeviceTelemetry? = null,
        deviceTrustPayload: DeviceTrustHeartbeatPayload? = null,
    ): RuntimeStatus? {
        val body = JSONObject().put("version", version)
        /**
         * Each telemetry field is added only when non-null, so unknown readings are omitted rather
         * than sent as null; signalStrengthDbm goes out under the key "signalStrength".
         */
        telemetry?.let { t ->
            t.batteryLevel?.let { body.put("batteryLevel", it) }
            t.isCharging?.let { body.put("isCharging", it) }
            t.signalStrengthDbm?.let { body.put("signalStrength", it) }
            t.networkType?.let { body.put("networkType", it) }
            t.androidVersion?.let { body.put("androidVersion", it) }
            t.manufacturer?.let { body.put("manufacturer", it) }
            t.model?.let { body.put("model", it) }
            t.availableStorageMb?.let { body.put("availableStorageMb", it) }
            t.availableMemoryMb?.let { body.put("availableMemoryMb", it) }
            t.uptimeSeconds?.let { body.put("uptimeSeconds", it) }
        }
        /**
         * The trust report is nested under "deviceTrust", and its threat codes are wrapped in a
         * JSONArray so they serialise as a JSON list.
         */
        deviceTrustPayload?.let { dt ->
            val trustJson = JSONObject()
                .put("reportId", dt.reportId)
                .put("score", dt.score)
                .put("level", dt.level)
                .put("status", dt.status)
                .put("activeThreatCodes", JSONArray(dt.activeThreatCodes))
                .put("evaluationTimestamp", dt.evaluationTimestamp)
                .put("evaluationDurationMs", dt.evaluationDurationMs)
                .put("policyVersion", dt.policyVersion)
                .put("engineVersion", dt.engineVersion)
                .put("schemaVersion", dt.schemaVersion)
            body.put("deviceTrust", trustJson)
        }
        val resp = post("/api/v1/execution-runtimes/$runtimeId/heartbeat", body, jwt)
        /**
         * The status string must match a RuntimeStatus constant name exactly; a missing field or
         * unknown value yields null instead of throwing, so callers must treat null as status
         * unknown.
         */
        return runCatching {
            RuntimeStatus.valueOf(resp.getString("status"))
        }.getOrNull()
    }

    fun getNextJob(jwt: String, runtimeId: String): JSONObject? {
        // getRaw is used instead of get so that a body meaning no job can be caught before
        // parsing, because JSONObject("null") would throw; a body of " null\n" trims to "null" and
        // returns null.
        val raw = getRaw("/api/v1/jobs/next?deviceId=$runtimeId", jwt)
        if (raw.isBlank() || raw.trim() == "null") return null
        return JSONObject(raw)
    }

    fun updateJobStatus(
        jwt: String,
        jobId: String,
        status: String,
        executionResult: Map<String, Any?>? = null,
        observedRecipientName: String? = null,
    ) {
        val body = JSONObject().put("status", status)
        executionResult?.let { map ->
            val er = JSONObject()
            // Null map values become JSONObject.NULL so the key stays in the JSON as null;
            // org.json's put with a plain null would remove the key instead.
            map.forEach { (k, v) -> er.put(k, v ?: JSONObject.NULL) }
            body.put("executionResult", er)
        }
        observedRecipientName?.let { body.put("observedRecipientName", it) }
        patch("/api/v1/jobs/$jobId/status", body, jwt)
    }

    fun publishRuntimeEvent(
        jwt: String,
        eventId: String,
        eventType: String,
        eventVersion: Int,
        occurredAt: String,
        runtimeId: String,
        payload: Map<String, Any?>,
    ) {
        val pl = JSONObject()
        // Null payload values are kept as JSON null for the same reason as in updateJobStatus.
        payload.forEach { (k, v) -> pl.put(k, v ?: JSONObject.NULL) }
        val body = JSONObject()
            .put("eventId", eventId)
            .put("eventType", eventType)
            .put("eventVersion", eventVersion)
            .put("occurredAt", occurredAt)
            .put("runtimeId", runtimeId)
            .put("payload", pl)
        post("/api/v1/runtime/events", body, jwt)
    }

    // ── Internals ────────────────────────────────────────────────────────────

    /** Throws IllegalStateException if no base URL is configured. */
    private fun baseUrl(): String =
        runtimeDevicePrefs.getBaseUrl()?.trimEnd('/')
            ?: throw IllegalStateException("API base URL not configured")

    private fun post(
        path: String,
        body: JSONObject,
        jwt: String? = null,
        logOverride: JSONObject? = null,
    ): JSONObject {
        val json = body.toString()
        val requestBody = json.toRequestBody(JSON_MEDIA_TYPE)
        // baseUrl strips trailing slashes and every path starts with '/', so a base ending in '/'
        // still joins into a single slash.
        val builder = Request.Builder().url("${baseUrl()}$path").post(requestBody)
        jwt?.let { builder.addHeader("Authorization", "Bearer $it") }
        // logOverride only changes what is logged; the request body is always the serialised body.
        val raw = execute(builder.build(), "POST", path, logOverride ?: body, jwt != null)
        // A blank success body becomes an empty object, so calls like sendSimHeartbeat succeed on
        // empty responses.
        return if (raw.isBlank()) JSONObject() else JSONObject(raw)
    }

    /**
     * Unlike post, patch always needs a token and always sends the Bearer header.
     */
    private fun patch(path: String, body: JSONObject, jwt: String): JSONObject {
        val json = body.toString()
        val requestBody = json.toRequestBody(JSON_MEDIA_TYPE)
        val request = Request.Builder()
            .url("${baseUrl()}$path")
            .patch(requestBody)
            .addHeader("Authorization", "Bearer $jwt")
            .build()
        val raw = execute(request, "PATCH", path, body, jwt = true)
        return if (raw.isBlank()) JSONObject() else JSONObject(raw)
    }

    private fun get(path: String, jwt: String): JSONObject {
        val raw = getRaw(path, jwt)
        return if (raw.isBlank()) JSONObject() else JSONObject(raw)
    }

    private fun getArray(path: String, jwt: String): JSONArray {
        val raw = getRaw(path, jwt)
        return if (raw.isBlank()) JSONArray() else JSONArray(raw)
    }

    private fun getRaw(path: String, jwt: String): String {
        val request = Request.Builder()
            .url("${baseUrl()}$path")
            .get()
            .addHeader("Authorization", "Bearer $jwt")
            .build()
        // GET requests have no body, so a null payload skips the payload log line.
        return execute(request, "GET", path, null, jwt = true)
    }

    private fun execute(
        request: Request,
        method: String,
        path: String,
        payload: JSONObject?,
        jwt: Boolean,
    ): String {
        Log.i(TAG, "--> $method ${request.url}")
        Log.i(TAG, "    Authorization: ${if (jwt) "present" else "absent"}")
        payload?.let { Log.i(TAG, "    payload: $it") }

        // execute() blocks until the response arrives, so these methods must run off the Android
        // main thread, where network calls throw NetworkOnMainThreadException.
        val resp = okHttpClient.newCall(request).execute()
        // The whole body is read into memory once; a missing body becomes an empty string.
        val raw = resp.body?.string().orEmpty()
        // The redacted copy is used for logcat and diagnostics.
        val safeRaw = redactAccessToken(raw)

        Log.i(TAG, "<-- HTTP ${resp.code} $method $path")
        Log.i(TAG, "    body: ${if (safeRaw.isBlank()) "(empty)" else safeRaw}")

        // The error body goes to diagnostics only for failed calls and only when non-blank;
        // successful calls record null.
        diagnostics.recordCall(method, path, resp.code, if (!resp.isSuccessful) safeRaw.ifBlank { null } else null)

        if (!resp.isSuccessful) {
            // The HTTP status is carried on the exception so callers such as downloadConfig can
            // branch on it.
            throw V2ApiException(
                httpStatusCode = resp.code,
                message = "HTTP ${resp.code} ${request.url.encodedPath}: $raw",
            )
        }
        return raw
    }

    /**
     * Replaces the value of any JSON "accessToken" field with "«redacted»" so that raw JWTs
     * are never written to logcat, even during diagnostic logging.
     */
    private fun redactAccessToken(body: String): String =
        Regex(""""accessToken"\s*:\s*"[^"]*"""")
            .replace(body, """"accessToken":"«redacted»"""")

    companion object {
        private const val TAG = "HustlerPayV2Api"
        // Shared by post and patch as the Content-Type of every request body.
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
