/*
 * Runs the runtime's first-time bootstrap handshake, its repeating heartbeat, and its reactions to
 * connectivity and trust signals. bootstrap walks login, node and runtime registration, persisting
 * IDs, config download, SIM registration, WebSocket connect and an initial heartbeat, then marks
 * the device ONLINE. The JWT, node ID, runtime ID and base URL it stores in RuntimeDevicePrefs are
 * what sendPeriodicHeartbeat and syncNetworkConnectivity later read, so those do nothing useful
 * until bootstrap has run. Both heartbeat paths feed persistHeartbeatSuccess. Device, SIM and
 * station trust drops to LOW all go through suspendRuntime, which disconnects the WebSocket and
 * empties the job queue.
 */
package com.galriren.momoassistant.runtime.v2

import com.galriren.momoassistant.core.security.sim.SimTrustEvent
import com.galriren.momoassistant.core.security.sim.SimTrustLevel
import com.galriren.momoassistant.core.security.station.StationTrustEvent
import com.galriren.momoassistant.core.security.station.StationTrustLevel
import com.galriren.momoassistant.core.security.trust.DeviceTrustEvent
import com.galriren.momoassistant.core.security.trust.DeviceTrustLevel
import com.galriren.momoassistant.core.security.trust.DeviceTrustObserver
import com.galriren.momoassistant.core.security.trust.DeviceTrustService
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.data.local.prefs.RuntimeDevicePrefs
import com.galriren.momoassistant.domain.model.RuntimeStatus
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult
import com.galriren.momoassistant.domain.repository.RuntimeDeviceRepository
import com.galriren.momoassistant.domain.usecase.security.DeviceTrustAuditUseCase
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * BootstrapOrchestrator — drives the 9-step handshake.
 *
 * STEP 1  → Login (JWT)
 * STEP 2  → Register Node
 * STEP 3  → Register Runtime
 * STEP 4  → Persist node_id / runtime_id / JWT
 * STEP 5  → Download Runtime Config
 * STEP 6  → Register SIMs
 * STEP 7  → Connect WebSocket
 * STEP 8  → Send Initial Heartbeat
 * STEP 9  → Node ONLINE
 */
class BootstrapOrchestrator(
    private val v2ApiClient: HustlerPayV2ApiClient,
    private val simRegistrationService: SimRegistrationService,
    private val webSocketClient: RuntimeWebSocketClient,
    private val runtimeDevicePrefs: RuntimeDevicePrefs,
    private val runtimeDeviceRepository: RuntimeDeviceRepository,
    private val simInfoProvider: SimInfoProvider,
    private val configService: RuntimeConfigService,
    private val eventDispatcher: WebSocketEventDispatcher,
    private val diagnostics: RuntimeDiagnostics,
    private val jobDispatcher: JobDispatcher,
    private val jobExecutionCoordinator: JobExecutionCoordinator,
    private val deviceTelemetryReader: DeviceTelemetryReader,
    private val deviceTrustService: DeviceTrustService,
    private val deviceTrustAuditUseCase: DeviceTrustAuditUseCase,
    private val executionJobQueue: ExecutionJobQueue,
) {
    companion object {
        private const val TAG = "BootstrapOrchestrator"
        /**
         * Sent on runtime registration and every heartbeat, and compared with the server's stored
         * version in step 3 to decide whether to push an update.
         */
        private const val RUNTIME_VERSION = "1.0.0-beta.9"

        // Hotfix capability list: every operation for each of the fixed node codes.
        internal val HOTFIX_NODE_CAPABILITIES = listOf("MTN_GH", "MTNBENIN_BJ").flatMap { nodeCode ->
            listOf("CASH_IN", "CASH_OUT", "MONEY_TRANSFER").map { capability ->
                HustlerPayV2ApiClient.RegisterCapabilityRequest(
                    providerCode = nodeCode,
                    adapterCode = "MOMO_ASSISTANT_USSD",
                    capability = capability,
                )
            }
        }
    }

    /**
     * IO dispatcher with a SupervisorJob, so a failing audit or job-poll child does not cancel
     * sibling coroutines launched here.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Shared by all heartbeat calls; incrementAndGet means the first cycle is logged as #1, and
     * concurrent calls still get distinct numbers.
     */
    private val heartbeatCycleCount = AtomicInteger(0)

    init {
        // Registered once at construction, so every orchestrator instance starts receiving device
        // trust events immediately.
        deviceTrustService.registerObserver(object : DeviceTrustObserver {
            override fun onTrustChanged(event: DeviceTrustEvent) {
                // Only ReportUpdated events are handled; any other DeviceTrustEvent is ignored.
                if (event is DeviceTrustEvent.ReportUpdated) {
                    if (event.newReport.level == DeviceTrustLevel.LOW) {
                        // Runs synchronously on the observer's calling thread, before the audit is
                        // even launched, so the suspension is not delayed by auditing.
                        suspendRuntime("[Phase E] Device Trust")
                    }
                    // Audit it locally
                    scope.launch {
                        try {
                            // Audited in the background so a slow or failing audit never blocks
                            // the trust callback; failures are only logged.
                            deviceTrustAuditUseCase.auditTrustChanged(event.oldReport, event.newReport)
                        } catch (e: Exception) {
                            android.util.Log.w(TAG, "Failed to audit trust change: ${e.message}")
                        }
                    }
                }
            }
        })
    }

    // =========================================================================
    // FULL BOOTSTRAP — runs the complete 9-step handshake
    // =========================================================================

    suspend fun bootstrap(
        email: String,
        password: String,
    ): BootstrapResult = withContext(Dispatchers.IO) {
        // Outer catch turns any exception not handled by a step into BootstrapResult.Failed, so
        // callers get a result rather than a throw.
        try {
            // Precondition: a local device record must exist, since its code and name are used to
            // register the node.
            val device = runtimeDeviceRepository.getCurrentOnce()
                ?: return@withContext BootstrapResult.Failed("Device not initialized — open Paramètres → Runtime first.")

            // Read before login even though only step 7 uses it, so a missing URL fails fast
            // without any network calls.
            val baseUrl = runtimeDevicePrefs.getBaseUrl()
                ?: return@withContext BootstrapResult.Failed("API URL not configured — define it in Paramètres → Runtime.")

            // ── STEP 1: Login (JWT) ──────────────────────────────────────────────
            android.util.Log.i(TAG, "STEP 1 Login")
            val jwt = try {
                v2ApiClient.login(email, password)
            } catch (e: Exception) {
                android.util.Log.e(TAG, "STEP 1 Login failed: ${e.message}", e)
                // Returns early; nothing has been persisted yet at this point.
                return@withContext BootstrapResult.Failed("Login failed: ${e.message}")
            }
            diagnostics.recordStepSuccess("STEP 1 Login")

            // Persist credentials and JWT immediately
            runtimeDevicePrefs.saveCredentials(email, password)
            // Saved right after login, so a later step failing still leaves the fresh JWT and
            // credentials stored.
            runtimeDevicePrefs.saveJwtToken(jwt)

            // ── STEP 2: Register Node ────────────────────────────────────────────
            android.util.Log.i(TAG, "STEP 2 Register Node")
            // A stored node ID skips registration entirely; it is reused without asking the server
            // whether it still exists.
            val existingNodeId = runtimeDevicePrefs.getNodeId()
            val nodeId = if (existingNodeId != null) {
                // Node already registered
                existingNodeId
            } else {
                // Detect SIM info for node registration
                val countryIso = detectCountry() ?: "GH"
                // Fallbacks apply when no SIM is available or none reports a value, e.g. no SIMs
                // gives country "GH" and operator "MTN".
                val operator = detectOperatorCode() ?: "MTN"

                // capabilities carries six entries: the two fixed node codes each paired with
                // CASH_IN, CASH_OUT and MONEY_TRANSFER.
                val registerRequest = HustlerPayV2ApiClient.RegisterNodeRequest(
                    code = device.deviceCode,
                    name = device.deviceName,
                    country = countryIso,
                    operatorCode = operator,
                    capabilities = HOTFIX_NODE_CAPABILITIES,
                )

                try {
                    // The value returned by registerNode becomes nodeId; also only logs it.
                    v2ApiClient.registerNode(jwt, registerRequest).also {
                        android.util.Log.i(TAG, "Node registered: $it")
                    }
                } catch (e: Exception) {
                    android.util.Log.e(TAG, "STEP 2 Register Node failed: ${e.message}", e)
                    return@withContext BootstrapResult.Failed("Node registration failed: ${e.message}")
                }
            }
            diagnostics.recordStepSuccess("STEP 2 Register Node")

            // ── STEP 3: Register Runtime (idempotent) ───────────────────────────
            android.util.Log.i(TAG, "STEP 3 Register Runtime")

            // Look up an existing runtime for this node first so it is reused
            // instead of registering a new one.
            val existingRuntimeJson = try {
                // A lookup failure is treated the same as "no runtime on the server", falling
                // through to the prefs or new-registration path.
                v2ApiClient.findRuntimeByNodeId(jwt, nodeId)
            } catch (e: Exception) {
                android.util.Log.w(TAG, "Runtime lookup failed (non-fatal): ${e.message}")
                null
            }

            val runtimeId = if (existingRuntimeJson != null) {
                // getString throws if the server JSON lacks "id"; that exception reaches the outer
                // catch and fails the bootstrap.
                val existingId = existingRuntimeJson.getString("id")
                // optString yields an empty string when "version" is absent, which never equals
                // RUNTIME_VERSION and so triggers the sync below.
                val serverVersion = existingRuntimeJson.optString("version")
                if (serverVersion != RUNTIME_VERSION) {
                    // Self-repair: sync the server-side runtime version.
                    try {
                        // Failure here is only a warning; the existing runtime ID is still reused.
                        v2ApiClient.updateRuntime(jwt, existingId, RUNTIME_VERSION)
                        android.util.Log.i(TAG, "Runtime version synced: $serverVersion -> $RUNTIME_VERSION")
                    } catch (e: Exception) {
                        android.util.Log.w(TAG, "Runtime version sync failed: ${e.message}")
                    }
                }
                android.util.Log.i(TAG, "Runtime already exists for node=$nodeId — reusing id=$existingId")
                existingId
            } else {
                // Precedence is server lookup, then the ID in prefs, then a new registration, so a
                // runtime is only created when neither source has one.
                runtimeDevicePrefs.getRuntimeId() ?: try {
                    v2ApiClient.registerRuntime(jwt, nodeId, RUNTIME_VERSION).also {
                        android.util.Log.i(TAG, "Runtime registered: $it")
                    }
                } catch (e: Exception) {
                    android.util.Log.e(TAG, "STEP 3 Register Runtime failed: ${e.message}", e)
                    return@withContext BootstrapResult.Failed("Runtime registration failed: ${e.message}")
                }
            }
            // merchantSims of the existing runtime, empty when there is none.
            val merchantSimsCache = existingRuntimeJson?.optJSONArray("merchantSims") ?: org.json.JSONArray()
            // merchantSimsCache above is empty for a runtime from prefs or a new registration,
            // since only the server lookup supplies it.
            diagnostics.recordStepSuccess("STEP 3 Register Runtime")

            // ── STEP 4: Persist IDs ──────────────────────────────────────────────
            android.util.Log.i(TAG, "STEP 4 Persist IDs")
            // Node ID, runtime ID and JWT are written together only after both registrations
            // succeeded; the heartbeat paths require all three.
            runtimeDevicePrefs.saveV2Ids(nodeId, runtimeId, jwt)
            runtimeDeviceRepository.updateStatus(RuntimeStatus.REGISTERED)
            diagnostics.recordStepSuccess("STEP 4 Persist IDs")

            // ── STEP 5: Download Runtime Config ─────────────────────────────────
            android.util.Log.i(TAG, "STEP 5 Download Config")
            // Exceptions here are not caught locally and fail the whole bootstrap; a null result
            // only means the defaults stay in use.
            val config = configService.downloadAndApply(jwt, runtimeId)
            if (config != null) {
                android.util.Log.i(TAG, "Config v${config.configurationVersion} ready")
            } else {
                android.util.Log.i(TAG, "No server config yet — using defaults")
            }
            diagnostics.recordStepSuccess("STEP 5 Download Config")

            // ── STEP 6: Register SIMs ────────────────────────────────────────────
            android.util.Log.i(TAG, "STEP 6 Register SIMs")
            // Passing the server's known SIMs lets the service match physical SIMs against
            // existing registrations instead of duplicating them.
            val simResults = simRegistrationService.registerPhysicalSims(
                jwt = jwt,
                runtimeId = runtimeId,
                existingSims = merchantSimsCache,
            )
            // Counts only results that came back with a server SIM ID, e.g. two slots with one ID
            // gives "Registered 1 SIM(s)".
            val registeredSims = simResults.count { it.simId != null }
            android.util.Log.i(TAG, "Registered $registeredSims SIM(s)")
            diagnostics.recordStepSuccess("STEP 6 Register SIMs")

            // ── STEP 7: Connect WebSocket ────────────────────────────────────────
            android.util.Log.i(TAG, "STEP 7 Connect WebSocket")
            val wsConnected = webSocketClient.connectWithRetry(
                baseUrl = baseUrl,
                jwtToken = jwt,
            )
            // A failed connection does not stop the bootstrap; the periodic heartbeat and
            // syncNetworkConnectivity retry it later.
            if (!wsConnected) {
                android.util.Log.w(TAG, "WebSocket did not connect (non-fatal for M2)")
            }
            // Recorded as a success even when the socket did not connect.
            diagnostics.recordStepSuccess("STEP 7 Connect WebSocket")

            // ── STEP 8: Initial Heartbeat ────────────────────────────────────────
            android.util.Log.i(TAG, "STEP 8 Heartbeat")
            // Heartbeat failure is non-fatal; status and timestamp are only persisted when the
            // call returns.
            try {
                val trustReport = deviceTrustService.getCurrentReport()
                val finalStatus = v2ApiClient.sendHeartbeat(
                    jwt = jwt,
                    runtimeId = runtimeId,
                    version = RUNTIME_VERSION,
                    telemetry = deviceTelemetryReader.read(),
                    deviceTrustPayload = trustReport.heartbeatPayload,
                )
                persistHeartbeatSuccess(finalStatus)
            } catch (e: Exception) {
                android.util.Log.w(TAG, "Initial heartbeat failed: ${e.message}")
            }
            // Recorded whether or not the heartbeat succeeded.
            diagnostics.recordStepSuccess("STEP 8 Heartbeat")

            // ── STEP 9: Node ONLINE ──────────────────────────────────────────────
            android.util.Log.i(TAG, "STEP 9 ONLINE")
            // Set unconditionally, so it overrides any status the initial heartbeat just
            // persisted.
            runtimeDeviceRepository.updateStatus(RuntimeStatus.ONLINE)
            diagnostics.recordStepSuccess("STEP 9 ONLINE")

            android.util.Log.i(TAG, "Bootstrap complete — runtimeId=$runtimeId")
            BootstrapResult.Completed

        } catch (e: Exception) {
            android.util.Log.e(TAG, "Bootstrap error", e)
            // Uses a fixed message when the exception carries none.
            BootstrapResult.Failed(e.message ?: "Unexpected error during bootstrap")
        }
    }

    // =========================================================================
    // PERIODIC HEARTBEAT
    // =========================================================================

    /**
     * Sends the runtime heartbeat and the per-SIM heartbeats, reconnects the
     * WebSocket if it dropped, and polls for a PENDING ExecutionJob in the
     * background. Failures are logged as warnings, never thrown.
     *
     * @return true only when both the runtime and the SIM heartbeats succeeded.
     */
    suspend fun sendPeriodicHeartbeat(): Boolean = withContext(Dispatchers.IO) {
        // Timing starts before the prefs checks, so the logged duration covers both heartbeat
        // calls.
        val cycle = heartbeatCycleCount.incrementAndGet()
        val startTs = System.currentTimeMillis()
        android.util.Log.i(TAG, "[RC2.6] Cycle #$cycle — sendPeriodicHeartbeat() invoked")

        // Each missing value aborts with false before any network call; all three are written by
        // bootstrap step 4.
        val jwt = runtimeDevicePrefs.getJwtToken()
        if (jwt == null) {
            android.util.Log.w(TAG, "[RC2.6] Cycle #$cycle — aborted: no JWT in prefs (device not registered)")
            return@withContext false
        }
        val nodeId = runtimeDevicePrefs.getNodeId()
        if (nodeId == null) {
            android.util.Log.w(TAG, "[RC2.6] Cycle #$cycle — aborted: no nodeId in prefs")
            return@withContext false
        }
        val runtimeId = runtimeDevicePrefs.getRuntimeId()
        if (runtimeId == null) {
            android.util.Log.w(TAG, "[RC2.6] Cycle #$cycle — aborted: no runtimeId in prefs")
            return@withContext false
        }

        // 1) Runtime heartbeat with device telemetry and trust payload.
        val runtimeOk = try {
            // The trust report is read fresh each cycle so the server sees the current trust
            // level.
            val trustReport = deviceTrustService.getCurrentReport()
            val finalStatus = v2ApiClient.sendHeartbeat(
                jwt = jwt,
                runtimeId = runtimeId,
                version = RUNTIME_VERSION,
                telemetry = deviceTelemetryReader.read(),
                deviceTrustPayload = trustReport.heartbeatPayload,
            )
            // Only reached when sendHeartbeat returned, so a failed heartbeat leaves the last
            // stored status and timestamp untouched.
            persistHeartbeatSuccess(finalStatus)
            android.util.Log.i(TAG, "Periodic heartbeat sent (runtime), status=$finalStatus")
            true
        } catch (e: Exception) {
            android.util.Log.w(TAG, "Periodic runtime heartbeat failed: ${e.message}")
            false
        }

        // 2) SIM heartbeat(s) for each physical SIM.
        val merchantSims = try {
            // The runtime's merchantSims are refetched every cycle; a missing runtime or any error
            // degrades to an empty array rather than skipping SIM heartbeats.
            val runtimeJson = v2ApiClient.findRuntimeByNodeId(jwt, nodeId)
            runtimeJson?.optJSONArray("merchantSims")
                ?: org.json.JSONArray()
        } catch (_: Exception) {
            org.json.JSONArray()
        }
        // The SIM heartbeat reuses the registration call; simsOk only means that call did not
        // throw, so it stays true even if every individual slot was skipped.
        val (simsOk, simOutcomes) = try {
            val outcomes = simRegistrationService.registerPhysicalSims(
                jwt = jwt,
                runtimeId = runtimeId,
                existingSims = merchantSims,
            )
            android.util.Log.i(TAG, "Periodic heartbeat sent (SIMs)")
            true to outcomes
        } catch (e: Exception) {
            android.util.Log.w(TAG, "Periodic SIM heartbeat failed: ${e.message}")
            false to emptyList<SimHeartbeatOutcome>()
        }

        // Measured before the reconnect and the job poll, so those are not included.
        val durationMs = System.currentTimeMillis() - startTs
        android.util.Log.i(
            TAG,
            buildString {
                append("[RC2.6] [Heartbeat] Cycle #").append(cycle).append('\n')
                append("Runtime heartbeat : ").append(if (runtimeOk) "envoyé" else "échec").append('\n')
                // Also empty when the SIM call threw, so a failure and "no SIM detected" log the
                // same line here.
                if (simOutcomes.isEmpty()) {
                    append("SIM heartbeat : aucune SIM détectée ce cycle").append('\n')
                } else {
                    simOutcomes.forEach { outcome ->
                        append("SIM slot ").append(outcome.slotIndex).append(" : ")
                        // Each slot shows either its server ID or its failure detail, with a fixed
                        // fallback text when failureDetail is null.
                        append(
                            if (outcome.heartbeatSent) {
                                "envoyé (id=${outcome.simId})"
                            } else {
                                "ignorée (${outcome.failureDetail ?: "raison inconnue"})"
                            }
                        )
                        append('\n')
                    }
                }
                append("Durée : ").append(durationMs).append("ms")
            },
        )

        // 3) Reconnect WebSocket if it dropped between cycles.
        if (!webSocketClient.isConnected) {
            try {
                // Without a stored base URL the reconnect is skipped silently.
                runtimeDevicePrefs.getBaseUrl()?.let { baseUrl ->
                    val reconnected = webSocketClient.connectWithRetry(baseUrl, jwt)
                    android.util.Log.i(TAG, "Periodic WebSocket reconnect attempt: $reconnected")
                }
            } catch (e: Exception) {
                android.util.Log.w(TAG, "Periodic WebSocket reconnect failed: ${e.message}")
            }
        }

        // 4) F6.8: Poll for PENDING ExecutionJobs — fire-and-forget so a slow or
        // failing poll never blocks the heartbeat.
        scope.launch {
            // Runs after this function returns; cycle is captured so later logs still name the
            // right cycle.
            try {
                val executed = jobExecutionCoordinator.executeNextPendingJob()
                if (executed) {
                    android.util.Log.i(TAG, "[F6.8] Cycle #$cycle — PENDING job réclamé et exécuté")
                }
            } catch (e: Exception) {
                android.util.Log.w(TAG, "[F6.8] Cycle #$cycle — poll PENDING job failed: ${e.message}")
            }
        }

        // Neither the WebSocket reconnect nor the job poll affects the returned value.
        runtimeOk && simsOk
    }

    /**
     * A null status leaves the stored status as it was; the heartbeat timestamp is updated either
     * way.
     */
    private suspend fun persistHeartbeatSuccess(runtimeStatus: RuntimeStatus?) {
        runtimeStatus?.let { runtimeDeviceRepository.updateStatus(it) }
        runtimeDeviceRepository.updateHeartbeat(System.currentTimeMillis())
    }

    // =========================================================================
    // CONNECTIVITY AND TRUST SIGNALS (wired by AppContainer)
    // =========================================================================

    /**
     * The WebSocket just opened: jobs assigned while it was down are polled and run now, through
     * the same path as the periodic heartbeat's poll.
     */
    suspend fun syncOnConnected() {
        // Runs on the caller's dispatcher, since there is no withContext here; errors are logged
        // and swallowed.
        try {
            val executed = jobExecutionCoordinator.executeNextPendingJob()
            android.util.Log.i(TAG, "WebSocket connected — pending job executed: $executed")
        } catch (e: Exception) {
            android.util.Log.w(TAG, "syncOnConnected failed: ${e.message}")
        }
    }

    /**
     * The default network came back after a loss: a bootstrapped runtime reconnects its WebSocket
     * at once instead of waiting for the next periodic heartbeat.
     */
    suspend fun syncNetworkConnectivity(): Unit = withContext(Dispatchers.IO) {
        // Quietly does nothing before bootstrap (no JWT, base URL or runtime ID) or when the
        // socket is already connected.
        val jwt = runtimeDevicePrefs.getJwtToken() ?: return@withContext
        val baseUrl = runtimeDevicePrefs.getBaseUrl() ?: return@withContext
        if (runtimeDevicePrefs.getRuntimeId() == null || webSocketClient.isConnected) return@withContext
        try {
            // Exceptions from the reconnect are logged, never rethrown to the network callback.
            val reconnected = webSocketClient.connectWithRetry(baseUrl, jwt)
            android.util.Log.i(TAG, "Network recovered — WebSocket reconnect: $reconnected")
        } catch (e: Exception) {
            android.util.Log.w(TAG, "Network recovered — WebSocket reconnect failed: ${e.message}")
        }
    }

    /** Like a device trust drop: SIM trust falling to LOW suspends the runtime. */
    fun handleSimTrustChanged(event: SimTrustEvent) {
        // Only a ReportUpdated whose overall level is LOW acts; other levels and event types are
        // ignored.
        if (event is SimTrustEvent.ReportUpdated && event.newReport.overallLevel == SimTrustLevel.LOW) {
            suspendRuntime("SIM Trust")
        }
    }

    /** Like a device trust drop: station trust falling to LOW suspends the runtime. */
    fun handleStationTrustChanged(event: StationTrustEvent) {
        // Same rule as for SIM trust: only ReportUpdated at LOW triggers suspension.
        if (event is StationTrustEvent.ReportUpdated && event.newReport.overallLevel == StationTrustLevel.LOW) {
            suspendRuntime("Station Trust")
        }
    }

    /**
     * Has no persistent effect on device status; it only drops the connection and the queued jobs.
     */
    private fun suspendRuntime(source: String) {
        // source names the trigger, e.g. "SIM Trust" or "[Phase E] Device Trust", to tell
        // suspensions apart in logs.
        android.util.Log.w(TAG, "$source changed to LOW! Suspending V2 Runtime WebSocket & clearing job queue...")
        // Disconnecting first stops new jobs arriving over the socket before the queue is emptied.
        webSocketClient.disconnect()
        executionJobQueue.clear()
    }

    // =========================================================================
    // SIM DETECTION HELPERS
    // =========================================================================

    private fun detectCountry(): String? {
        // Any result other than Available, or a null simCards list, yields null so the caller
        // falls back to "GH".
        val availableSims = simInfoProvider.getAvailableSims() as? SimSelectionResult.Available ?: return null
        // Takes the first SIM that reports a country, uppercased, e.g. "gh" becomes "GH".
        return availableSims.simCards?.firstNotNullOfOrNull { it.countryIso?.uppercase() }
    }

    private fun detectOperatorCode(): String? {
        // Only the first SIM's carrier is used; e.g. "Vodafone Ghana Ltd" becomes
        // "VODAFONEGHANALTD" after stripping non-alphanumerics, then is cut to 12 characters as
        // "VODAFONEGHAN".
        val availableSims = simInfoProvider.getAvailableSims() as? SimSelectionResult.Available ?: return null
        return availableSims.simCards?.firstOrNull()?.carrierName
            ?.uppercase()
            ?.replace(Regex("[^A-Z0-9]"), "")
            ?.take(12)
    }
}
