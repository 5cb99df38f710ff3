/*
 * Drives the runtime set-up and diagnostics screen by exposing a single RuntimeUiState that is
 * rebuilt from scratch on every change. Mutable UI fields live in private vars, and pushState()
 * rebuilds the snapshot by reading them together with prefs, the config service and the WebSocket
 * client. Each button handler follows the same pattern: it returns early while busy, sets _isBusy
 * and pushes state, calls the runtime service, records an error or result, then clears _isBusy and
 * pushes again. The init collectors keep the device record and config timestamps live without any
 * handler being involved.
 */
package com.galriren.momoassistant.presentation.runtime

import android.os.Build
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.core.ussd.UssdProviderRegistry
import com.galriren.momoassistant.core.version.VersionManager
import com.galriren.momoassistant.data.local.prefs.LastBalanceSnapshotPrefs
import com.galriren.momoassistant.data.local.prefs.RuntimeDevicePrefs
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.model.RuntimeDevice
import com.galriren.momoassistant.domain.model.RuntimeStatus
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.matchedOperator
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.RuntimeDeviceRepository
import com.galriren.momoassistant.runtime.v2.BootstrapOrchestrator
import com.galriren.momoassistant.runtime.v2.BootstrapResult
import com.galriren.momoassistant.runtime.v2.JobDispatcher
import com.galriren.momoassistant.runtime.v2.JobExecutionCoordinator
import com.galriren.momoassistant.runtime.v2.RuntimeConfigService
import com.galriren.momoassistant.runtime.v2.RuntimeV2HeartbeatScheduler
import com.galriren.momoassistant.runtime.v2.RuntimeWebSocketClient
import com.galriren.momoassistant.runtime.v2.engine.ExecutionAction
import com.galriren.momoassistant.runtime.v2.engine.ussd.UssdExecutionEngine
import com.galriren.momoassistant.runtime.v2.session.ExecutionPlan
import com.galriren.momoassistant.runtime.v2.session.ExecutionSessionManager
import com.galriren.momoassistant.runtime.v2.session.ExecutionSessionState
import com.galriren.momoassistant.runtime.v2.session.steps.RunUssdFlowStep
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The two internal collaborators and pushState are reachable from the same module, so other code
 * can drive the dispatcher or coordinator and then ask the screen to refresh.
 */
class RuntimeViewModel(
    private val runtimeDeviceRepository:  RuntimeDeviceRepository,
    private val runtimeDevicePrefs:       RuntimeDevicePrefs,
    private val lastBalanceSnapshotPrefs: LastBalanceSnapshotPrefs,
    private val bootstrapOrchestrator:    BootstrapOrchestrator,
    private val webSocketClient:          RuntimeWebSocketClient,
    private val runtimeConfigService:     RuntimeConfigService,
    private val runtimeV2HeartbeatScheduler: RuntimeV2HeartbeatScheduler,

    internal val jobDispatcher:           JobDispatcher,
    private val executionSessionManager: ExecutionSessionManager,
    private val ussdExecutionEngine:     UssdExecutionEngine,
    private val networkProfileRepository: NetworkProfileRepository,
    private val ussdProviderRegistry:    UssdProviderRegistry,

    internal val jobExecutionCoordinator: JobExecutionCoordinator,
    private val platformDeviceCode:      String,
) : ViewModel() {

    /**
     * Latest device emitted by the repository flow; it stays null until the first emission, so
     * early states show the registration diagnostic as RED.
     */
    private var _lastDevice: RuntimeDevice? = null
    /**
     * Shared busy flag that every handler except the reset confirmation checks before starting
     * work; it is the only guard against overlapping runtime calls.
     */
    private var _isBusy              = false
    private var _errorMessage:       String? = null
    private var _showResetConfirmation = false
    private var _chainTestResult:    String? = null
    /**
     * Credentials are seeded from prefs once; edits below stay in memory and are not written back
     * by this class.
     */
    private var _email    = runtimeDevicePrefs.getEmail()    ?: ""
    private var _password = runtimeDevicePrefs.getPassword() ?: ""

    /**
     * Must stay below the vars above, because buildState reads them during construction and they
     * have to be initialised by then.
     */
    private val _uiState = MutableStateFlow(buildState())
    val uiState: StateFlow<RuntimeUiState> = _uiState.asStateFlow()

    // ── Initialisation ────────────────────────────────────────────────────────

    init {
        // A new install has no device record yet: opening this screen creates it, UNREGISTERED,
        // so that Bootstrap can register it.
        viewModelScope.launch {
            // The device is saved only when none exists, so reopening the screen never overwrites
            // an existing device's status or identifiers.
            if (runtimeDeviceRepository.getCurrentOnce() == null) runtimeDeviceRepository.save(RuntimeDevice(
                deviceCode = platformDeviceCode, deviceName = Build.MODEL, androidVersion = Build.VERSION.RELEASE,
                appVersion = VersionManager.info.versionName,
            ))
        }
        // Caches the device before rebuilding, because buildState reads _lastDevice rather than
        // querying the repository.
        viewModelScope.launch { runtimeDeviceRepository.getCurrent().collect { device -> _lastDevice = device; pushState() } }
        // These two flows only trigger a rebuild; their values are re-read from the service inside
        // buildState.
        viewModelScope.launch { runtimeConfigService.configVersionFlow.collect { pushState() } }
        viewModelScope.launch { runtimeConfigService.lastSyncedFlow.collect { pushState() } }
    }

    // ── Construction de l'état ────────────────────────────────────────────────

    private fun buildState(): RuntimeUiState {
        // The device is copied into a local so the smart casts on lastHeartbeatAt below apply to a
        // stable value.
        val device        = _lastDevice
        val bootstrapped  = runtimeDevicePrefs.isBootstrapped()
        val configVersion = runtimeConfigService.getCurrentConfig().configurationVersion
        val lastSynced    = runtimeConfigService.getLastSyncedAt()
        val jwtData       = decodeJwt()
        val now           = System.currentTimeMillis()

        // Each light is derived from the same snapshot; the JWT light maps the same label used for
        // jwtStatus, so a missing or undecodable token ("—") shows RED.
        val diagnostic = DiagnosticState(
            registered       = if (device?.status == RuntimeStatus.ONLINE) DiagStatus.GREEN
                                   else if (device?.status == RuntimeStatus.REGISTERED || device?.status == RuntimeStatus.BUSY) DiagStatus.ORANGE
                                   else DiagStatus.RED,
            httpHeartbeat    = when {
                // Age thresholds are in milliseconds: under 3 minutes is GREEN and under 10
                // minutes is ORANGE; e.g. a heartbeat 300 000 ms old fails the first test and
                // passes the second, giving ORANGE.
                device?.lastHeartbeatAt == null                      -> DiagStatus.RED
                now - device.lastHeartbeatAt < 180_000L             -> DiagStatus.GREEN
                now - device.lastHeartbeatAt < 600_000L             -> DiagStatus.ORANGE
                else                                                 -> DiagStatus.RED
            },
            wsHeartbeat      = when {
                // Computed from the same lastHeartbeatAt as httpHeartbeat, so the two lights
                // always show the same colour.
                device?.lastHeartbeatAt == null                      -> DiagStatus.RED
                now - device.lastHeartbeatAt < 180_000L             -> DiagStatus.GREEN
                now - device.lastHeartbeatAt < 600_000L             -> DiagStatus.ORANGE
                else                                                 -> DiagStatus.RED
            },
            websocket        = if (webSocketClient.isConnected) DiagStatus.GREEN else DiagStatus.RED,
            jwt              = when (jwtData?.let { if (it.isExpired) "Expiré" else if (it.expiresSoon) "Expire bientôt" else "Valide" } ?: "—") {
                "Valide"            -> DiagStatus.GREEN
                "Expire bientôt"    -> DiagStatus.ORANGE
                else                -> DiagStatus.RED
            },
            configDownloaded = if (configVersion > 0) DiagStatus.GREEN else DiagStatus.RED,
            bootstrapDone    = if (bootstrapped)       DiagStatus.GREEN else DiagStatus.RED,
        )

        // Every field is re-read here, so values from prefs or the WebSocket client reach the UI
        // only when some event calls pushState.
        return RuntimeUiState(
            device                 = device,
            apiBaseUrl             = runtimeDevicePrefs.getBaseUrl() ?: "",
            isBusy                 = _isBusy,
            errorMessage           = _errorMessage,
            lastBalanceSnapshot    = lastBalanceSnapshotPrefs.get(),
            email                  = _email,
            password               = _password,
            isBootstrapped         = bootstrapped,
            jwtStatus              = jwtData?.let { if (it.isExpired) "Expiré" else if (it.expiresSoon) "Expire bientôt" else "Valide" } ?: "—",
            jwtExpiry              = jwtData?.expiresAt     ?: "—",
            jwtOrganization        = jwtData?.organizationId ?: "—",
            jwtRole                = jwtData?.role           ?: "—",
            nodeId                 = runtimeDevicePrefs.getNodeId()    ?: "—",
            runtimeId              = runtimeDevicePrefs.getRuntimeId() ?: "—",
            wsConnected            = webSocketClient.isConnected,
            wsReconnectCount       = webSocketClient.reconnectCount,
            wsLastConnectedAt      = webSocketClient.lastConnectedAt,
            configVersion          = configVersion,
            configLastSynced       = lastSynced,
            diagnostics            = diagnostic,
            showResetConfirmation  = _showResetConfirmation,
            chainTestResult        = _chainTestResult,
        )
    }

    /**
     * Replaces the whole state; StateFlow drops a value equal to the current one, so identical
     * rebuilds do not recompose.
     */
    internal fun pushState() { _uiState.value = buildState() }

    /**
     * Reads the token payload locally without verifying the signature; the result is only used for
     * display and diagnostics.
     */
    private fun decodeJwt(): JwtData? {
        val token = runtimeDevicePrefs.getJwtToken() ?: return null
        val parts = token.split(".")
        // Only the three-part header.payload.signature form is accepted; anything else yields
        // null, which shows as "—".
        if (parts.size != 3) return null
        return try {
            // Restores the Base64 padding stripped in URL-safe JWTs: a 10-character payload gives
            // (4 - 2) % 4 = 2 '=' characters, and a 12-character one gives (4 - 0) % 4 = 0.
            val pad     = "=".repeat((4 - parts[1].length % 4) % 4)
            val payload = String(Base64.decode(parts[1] + pad, Base64.URL_SAFE or Base64.NO_WRAP))
            val json    = JSONObject(payload)
            // exp is in epoch seconds; a missing claim becomes 0, which makes both flags false and
            // the status "Valide" with expiry "—".
            val exp     = json.optLong("exp", 0L)
            // Seconds, to compare directly with exp.
            val nowSec  = System.currentTimeMillis() / 1000L
            // expiresSoon covers the last hour before exp (3 600 s); once exp has passed, only
            // isExpired is true. Any decode or JSON error falls through to null.
            JwtData(
                role           = json.optString("role").takeIf { it.isNotBlank() },
                organizationId = json.optString("organizationId").takeIf { it.isNotBlank() },
                isExpired      = exp > 0L && exp < nowSec,
                expiresSoon    = exp > 0L && exp >= nowSec && exp < nowSec + 3_600L,
                expiresAt      = if (exp > 0L) SimpleDateFormat("dd/MM HH:mm", Locale.ROOT).format(Date(exp * 1000L)) else "—",
            )
        } catch (_: Exception) { null }
    }

    /**
     * Blank claims are stored as null so the UI substitutes "—".
     */
    private data class JwtData(val role: String?, val organizationId: String?, val isExpired: Boolean, val expiresSoon: Boolean, val expiresAt: String)

    // ── Handlers URL / credentials ────────────────────────────────────────────

    fun onApiUrlChanged(url: String) { runtimeDevicePrefs.setBaseUrl(url); pushState() }
    /**
     * Only the in-memory copy changes; bootstrap reads it from here.
     */
    fun onEmailChanged(value: String)     { _email    = value; pushState() }
    fun onPasswordChanged(value: String)  { _password = value; pushState() }

    /**
     * Validates the credentials before going busy, so a missing field only shows an error and
     * starts no work.
     */
    fun onBootstrapClick() {
        if (_isBusy) return
        // Only the email is trimmed; the password is sent exactly as typed.
        val email    = _email.trim()
        val password = _password
        if (email.isBlank() || password.isBlank()) {
            _errorMessage = "Email et mot de passe requis pour le Bootstrap."
            pushState(); return
        }
        viewModelScope.launch {
            _isBusy = true; _errorMessage = null; pushState()
            val result = bootstrapOrchestrator.bootstrap(email, password)
            // Heartbeats are scheduled only when the result is not Failed, so a failed bootstrap
            // leaves no periodic work behind.
            if (result is BootstrapResult.Failed) {
                _errorMessage = result.reason
            } else {
                runtimeV2HeartbeatScheduler.schedule()
            }
            _isBusy = false; pushState()
        }
    }

    /**
     * The JWT and base URL are checked synchronously; if either is missing an error is shown and
     * busy is never set.
     */
    fun onReconnectWsClick() {
        if (_isBusy) return
        val jwt  = runtimeDevicePrefs.getJwtToken()  ?: run { _errorMessage = "JWT manquant — re-bootstrap requis."; pushState(); return }
        val base = runtimeDevicePrefs.getBaseUrl()    ?: run { _errorMessage = "URL API non configurée.";          pushState(); return }
        viewModelScope.launch {
            _isBusy = true; _errorMessage = null; pushState()
            // Drops any existing socket before reconnecting, so at most one connection comes from
            // this path; busy stays set until connectWithRetry returns.
            webSocketClient.disconnect()
            webSocketClient.connectWithRetry(base, jwt)
            _isBusy = false; pushState()
        }
    }

    /**
     * Needs both the JWT and the runtime id from bootstrap; a null result from the service is
     * reported as config unavailable for this runtime.
     */
    fun onDownloadConfigClick() {
        if (_isBusy) return
        val jwt = runtimeDevicePrefs.getJwtToken()   ?: run { _errorMessage = "JWT manquant — re-bootstrap requis.";       pushState(); return }
        val rid = runtimeDevicePrefs.getRuntimeId()   ?: run { _errorMessage = "Runtime non enregistré — bootstrap requis."; pushState(); return }
        viewModelScope.launch {
            _isBusy = true; _errorMessage = null; pushState()
            val config = runtimeConfigService.downloadAndApply(jwt, rid)
            if (config == null) _errorMessage = "Configuration non disponible pour ce Runtime."
            _isBusy = false; pushState()
        }
    }

    /**
     * Triggers one heartbeat on demand; the device flow brings any updated timestamp back into the
     * diagnostics.
     */
    fun onRefreshStatusClick() {
        if (_isBusy) return
        viewModelScope.launch {
            _isBusy = true; _errorMessage = null; pushState()
            val delivered = bootstrapOrchestrator.sendPeriodicHeartbeat()
            if (!delivered) _errorMessage = "Échec du heartbeat Runtime (voir Diagnostic HTTP)."
            _isBusy = false; pushState()
        }
    }

    /**
     * Runs one pending job on the IO dispatcher; exceptions are turned into a message using the
     * exception class name when there is no text.
     */
    fun onSyncJobsClick() {
        if (_isBusy) return
        viewModelScope.launch {
            _isBusy = true; _errorMessage = null; pushState()
            try { withContext(Dispatchers.IO) { jobExecutionCoordinator.executeNextPendingJob() } }
            catch (e: Exception) { _errorMessage = "Échec de la synchronisation des Jobs : ${e.message ?: e::class.simpleName}" }
            _isBusy = false; pushState()
        }
    }

    /**
     * Harness de test de la chaîne complète.
     * Réclame un Job backend via [jobDispatcher], puis exécute un flow USSD Balance Check
     * (construit depuis le premier profil réseau activé) via [executionSessionManager]/[ussdExecutionEngine].
     */
    fun onTestExecutionChainClick(host: FragmentActivity) {
        // Results go to _chainTestResult rather than _errorMessage, and every early return below
        // must clear _isBusy itself or the screen stays locked.
        if (_isBusy) return
        viewModelScope.launch {
            _isBusy = true; _errorMessage = null; _chainTestResult = null; pushState()

            // pollAndDispatch returns whether a job was claimed; a thrown error ends the test
            // before any USSD work.
            val claimed = try {
                withContext(Dispatchers.IO) { jobDispatcher.pollAndDispatch() }
            } catch (e: Exception) {
                _chainTestResult = "GET /jobs/next a échoué : ${e.message ?: e::class.simpleName}"
                _isBusy = false; pushState(); return@launch
            }
            if (!claimed) {
                _chainTestResult = "Aucun Job PENDING/ASSIGNED pour ce Runtime — rien à faire progresser."
                _isBusy = false; pushState(); return@launch
            }

            // Takes a single emission of the profiles flow and uses the first enabled profile in
            // repository order.
            val profile = networkProfileRepository.getAll().first().firstOrNull { it.isEnabled }
            if (profile == null) {
                _chainTestResult = "Job réclamé, mais aucun profil réseau activé pour construire un RunUssdFlow."
                _isBusy = false; pushState(); return@launch
            }
            // A zero-amount balance check keyed on the profile; if no operator matches the
            // profile, MTN is used.
            val tx = Transaction(
                country          = profile.country,
                operator         = profile.matchedOperator() ?: Operator.MTN,
                transactionType  = TransactionType.BALANCE_CHECK,
                amount           = 0.0,
                ussdCode         = ussdProviderRegistry.getCatalog(profile).provider.baseCode,
            )
            val flow = ussdProviderRegistry.getCatalog(profile).getFlow(tx)
            if (flow == null) {
                _chainTestResult = "Job réclamé, mais aucun flow Balance Check pour ${profile.name}."
                _isBusy = false; pushState(); return@launch
            }

            // A single-step plan, so the session outcome reflects only the USSD flow.
            val plan = ExecutionPlan(listOf(
                RunUssdFlowStep(ExecutionAction.RunUssdFlow(host, flow, tx), ussdExecutionEngine),
            ))
            // A null session means the manager found nothing pending, even though a job was just
            // claimed.
            val session = executionSessionManager.processNextPending(plan)
            // Reads the state value once after processing; only a Terminal state reports an
            // outcome.
            _chainTestResult = when (val state = session?.state?.value) {
                is ExecutionSessionState.Terminal ->
                    "Chaîne complète exécutée — issue: ${state.outcome} (${state.detail ?: "sans détail"})"
                null -> "Aucune session créée (file vide de façon inattendue)."
                else -> "Session dans l'état $state (pas encore terminale)."
            }
            _isBusy = false; pushState()
        }
    }

    /**
     * Clears the login credentials and the socket but keeps the bootstrap data, so bootstrapped
     * and config status survive.
     */
    fun onLogoutHustlerPayClick() {
        if (_isBusy) return
        viewModelScope.launch {
            _isBusy = true; _errorMessage = null; pushState()
            webSocketClient.disconnect()
            runtimeDevicePrefs.clearCredentials()
            _email = ""; _password = ""
            _isBusy = false; pushState()
        }
    }

    // ── Reset Runtime ─────────────────────────────────────────────────────────

    fun onResetRuntimeClick()        { _showResetConfirmation = true;  pushState() }
    fun onDismissResetDialog()       { _showResetConfirmation = false; pushState() }

    /**
     * Hides the dialog first, then tears down in order: socket, stored V2 data, config, device
     * status, in-memory credentials.
     */
    fun onResetRuntimeConfirmed() {
        _showResetConfirmation = false
        viewModelScope.launch {
            _isBusy = true; _errorMessage = null; pushState()
            webSocketClient.disconnect()
            runtimeDevicePrefs.clearV2Data()
            runtimeConfigService.clearConfig()
            val current = runtimeDeviceRepository.getCurrentOnce()
            // Marking the device UNREGISTERED makes the repository flow emit, which updates the
            // registration light to RED.
            if (current != null) runtimeDeviceRepository.save(current.copy(status = RuntimeStatus.UNREGISTERED))
            _email = ""; _password = ""
            _isBusy = false; pushState()
        }
    }
}
