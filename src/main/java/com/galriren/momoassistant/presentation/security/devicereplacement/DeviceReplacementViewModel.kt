/*
 * Runs the device-replacement workflow, from asking the platform to replace the previously
 * enrolled device through to enrolling this phone in its place. All screen state lives in one
 * MutableStateFlow. Each event either goes to a pure reducer or starts a coroutine that calls
 * PlatformApiClient on ioDispatcher inside runCatching, then maps the outcome through applyStatus
 * or one of the error helpers. The pending request id is saved through ReplacementRequestPersister
 * so that init can resume an in-flight request, and it is cleared once the request reaches
 * COMPLETED, REJECTED or EXPIRED, or enrollment finishes. After enrollment succeeds, new device
 * credentials are stored, then a heartbeat and a SIM profile sync are fired.
 */
package com.galriren.momoassistant.presentation.security.devicereplacement

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore
import com.galriren.momoassistant.data.local.prefs.ReplacementRequestPersister
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.sim.SimCardInfo
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult
import com.galriren.momoassistant.domain.repository.HeartbeatTrigger
import com.galriren.momoassistant.runtime.platform.PlatformApiClient
import com.galriren.momoassistant.runtime.platform.PlatformApiException
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * platformDeviceCode seeds the initial state and is sent when enrollment completes; ioDispatcher
 * defaults to Dispatchers.IO but can be swapped, and every API call runs on it.
 */
class DeviceReplacementViewModel(
    private val platformApiClient: PlatformApiClient,
    private val platformSessionStore: PlatformSessionStore,
    private val replacementRequestPersister: ReplacementRequestPersister,
    private val simInfoProvider: SimInfoProvider,
    private val heartbeatTrigger: HeartbeatTrigger,
    private val platformDeviceCode: String,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    /**
     * The state starts with this phone's device code, so it can be shown before any request
     * exists.
     */
    private val _uiState = MutableStateFlow(DeviceReplacementUiState(deviceCode = platformDeviceCode))
    val uiState: StateFlow<DeviceReplacementUiState> = _uiState.asStateFlow()

    init {
        // Resume runs once per ViewModel instance; the coroutine starts on viewModelScope and only
        // the network calls hop to ioDispatcher.
        viewModelScope.launch { resumeIfNeeded() }
    }

    /**
     * Only OtpCodeChanged and DismissError are handled synchronously by the pure reducer; every
     * other event has side effects such as network calls, persistence or session reads.
     */
    fun onEvent(event: DeviceReplacementUiEvent) {
        when (event) {
            is DeviceReplacementUiEvent.OtpCodeChanged,
            DeviceReplacementUiEvent.DismissError -> {
                _uiState.update { reduceDeviceReplacementState(it, event) }
            }
            DeviceReplacementUiEvent.StartReplacement -> startReplacement()
            DeviceReplacementUiEvent.SubmitOtp -> submitOtp()
            DeviceReplacementUiEvent.ResendOtp -> resendOtp()
            DeviceReplacementUiEvent.CheckStatus -> checkStatus()
            DeviceReplacementUiEvent.CompleteEnrollment -> completeEnrollment()
            DeviceReplacementUiEvent.Retry -> retry()
        }
    }

    /**
     * Restores the workflow after an app restart. Prefers the authenticated
     * `me.pendingReplacementRequest`, falling back to the locally persisted id so an
     * in-flight request survives even if `/me` is momentarily unavailable.
     */
    private suspend fun resumeIfNeeded() {
        // With no access token nothing is resumed and the state keeps whatever it was built with.
        val token = platformSessionStore.getAccessToken() ?: return

        // A failing /me call is swallowed here so that the persisted-id fallback below still runs.
        val meResult = withContext(ioDispatcher) {
            runCatching { platformApiClient.fetchMe(token) }
        }
        val fromMe = meResult.getOrNull()?.pendingReplacementRequest
        if (fromMe != null) {
            // The server's id is re-saved so the persister matches the request the server reports,
            // even if the local copy was missing or different.
            replacementRequestPersister.savePendingRequestId(fromMe.requestId)
            // No rejectionReason is passed on this path, so a REJECTED status reached through /me
            // shows a null reason.
            applyStatus(
                requestId = fromMe.requestId,
                status = fromMe.status,
                oldDeviceId = fromMe.oldDeviceId,
                newDeviceId = fromMe.newDeviceId,
                approvedAt = fromMe.approvedAt,
            )
            return
        }

        // Without a token or a persisted id, resume gives up silently.
        val persistedId = replacementRequestPersister.getPendingRequestId() ?: return
        val fetched = withContext(ioDispatcher) {
            runCatching { platformApiClient.getReplacementRequest(token, persistedId) }
        }
        // If this lookup fails, the state is left unchanged and the persisted id is kept, so a
        // later Retry or CheckStatus can try again.
        fetched.getOrNull()?.let { detail ->
            applyStatus(
                requestId = detail.requestId,
                status = detail.status,
                oldDeviceId = detail.oldDeviceId,
                newDeviceId = detail.newDeviceId,
                approvedAt = detail.approvedAt,
                rejectionReason = detail.rejectionReason,
            )
        }
    }

    /**
     * Opens a new replacement request for the device id already stored in the session.
     */
    private fun startReplacement() {
        val token = platformSessionStore.getAccessToken()
        val oldDeviceId = platformSessionStore.getDeviceId()
        // Both the access token and the old device id are required; missing either one gives a
        // non-retryable error, unlike the network failures handled in applyWorkflowError.
        if (token == null || oldDeviceId == null) {
            _uiState.update {
                it.copy(
                    workflow = CaseBWorkflowState.Error(
                        message = DEVICE_NOT_ENROLLED_MESSAGE,
                        retryable = false,
                    ),
                )
            }
            return
        }
        // isBusy is raised before the coroutine starts, so the busy state is visible immediately.
        _uiState.update { it.copy(workflow = CaseBWorkflowState.Requesting, isBusy = true) }
        viewModelScope.launch {
            val result = withContext(ioDispatcher) {
                runCatching { platformApiClient.createReplacementRequest(token, oldDeviceId) }
            }
            // The id is persisted before the state changes to OtpRequired, so a process death
            // after this point still resumes into OTP entry.
            result.onSuccess { summary ->
                replacementRequestPersister.savePendingRequestId(summary.requestId)
                _uiState.update {
                    it.copy(
                        workflow = CaseBWorkflowState.OtpRequired(
                            requestId = summary.requestId,
                            oldDeviceId = summary.oldDeviceId,
                        ),
                        otpInput = "",
                        isBusy = false,
                        otpError = null,
                    )
                }
            }.onFailure { error -> applyWorkflowError(error) }
        }
    }

    private fun submitOtp() {
        // Only acts while the workflow is OtpRequired; a second submit during VerifyingOtp is
        // ignored because the workflow has already moved on.
        val pending = _uiState.value.workflow as? CaseBWorkflowState.OtpRequired ?: return
        // The typed code is sent as is, with no length or format check here.
        val code = _uiState.value.otpInput
        val token = platformSessionStore.getAccessToken()
        if (token == null) {
            applySessionExpired()
            return
        }
        // pending was captured before this switch to VerifyingOtp, so a failed verification can
        // put the same OtpRequired state back.
        _uiState.update {
            it.copy(workflow = CaseBWorkflowState.VerifyingOtp, isBusy = true, otpError = null)
        }
        viewModelScope.launch {
            val result = withContext(ioDispatcher) {
                runCatching {
                    platformApiClient.verifyReplacementOtp(token, pending.requestId, code)
                }
            }
            result.onSuccess { summary ->
                applyStatus(
                    requestId = summary.requestId,
                    status = summary.status,
                    oldDeviceId = summary.oldDeviceId,
                    newDeviceId = summary.newDeviceId,
                    approvedAt = summary.approvedAt,
                )
            }.onFailure { error ->
                val otpError = classifyOtpVerifyError(error)
                // For REPLACEMENT_REQUEST_EXPIRED, classifyOtpVerifyError has already set an Error
                // workflow through applyWorkflowError; this check keeps that Error instead of
                // restoring OtpRequired, so classification must stay ahead of it.
                if (_uiState.value.workflow is CaseBWorkflowState.Error) return@onFailure
                _uiState.update {
                    it.copy(
                        workflow = pending,
                        isBusy = false,
                        otpError = otpError,
                    )
                }
            }
        }
    }

    private fun resendOtp() {
        // Resending is likewise only possible from OtpRequired, and it reuses the request id from
        // that state.
        val pending = _uiState.value.workflow as? CaseBWorkflowState.OtpRequired ?: return
        val token = platformSessionStore.getAccessToken()
        if (token == null) {
            applySessionExpired()
            return
        }
        // Unlike submit, the workflow stays OtpRequired during a resend; only busy and the inline
        // OTP error change.
        _uiState.update { it.copy(isBusy = true, otpError = null) }
        viewModelScope.launch {
            val result = withContext(ioDispatcher) {
                runCatching { platformApiClient.resendReplacementOtp(token, pending.requestId) }
            }
            result.onSuccess { summary ->
                applyStatus(
                    requestId = summary.requestId,
                    status = summary.status,
                    oldDeviceId = summary.oldDeviceId,
                    newDeviceId = summary.newDeviceId,
                    approvedAt = summary.approvedAt,
                )
            }.onFailure { error ->
                val otpError = classifyOtpResendError(error)
                // Same guard as in submitOtp: an expired request that classifyOtpResendError
                // already turned into an Error is not overwritten.
                if (_uiState.value.workflow is CaseBWorkflowState.Error) return@onFailure
                _uiState.update {
                    it.copy(
                        workflow = pending,
                        isBusy = false,
                        otpError = otpError,
                    )
                }
            }
        }
    }

    private fun checkStatus() {
        // With no known request id, checking status is a no-op.
        val requestId = currentRequestId() ?: return
        val token = platformSessionStore.getAccessToken()
        if (token == null) {
            applySessionExpired()
            return
        }
        // The workflow is not changed before the call; applyStatus or applyWorkflowError later
        // clears isBusy.
        _uiState.update { it.copy(isBusy = true) }
        viewModelScope.launch {
            val result = withContext(ioDispatcher) {
                runCatching { platformApiClient.getReplacementRequest(token, requestId) }
            }
            result.onSuccess { summary ->
                applyStatus(
                    requestId = summary.requestId,
                    status = summary.status,
                    oldDeviceId = summary.oldDeviceId,
                    newDeviceId = summary.newDeviceId,
                    approvedAt = summary.approvedAt,
                    rejectionReason = summary.rejectionReason,
                )
            }.onFailure { error -> applyWorkflowError(error) }
        }
    }

    private fun completeEnrollment() {
        // Enrollment can only start from Approved, and it uses that state's request id.
        val approved = _uiState.value.workflow as? CaseBWorkflowState.Approved ?: return
        val token = platformSessionStore.getAccessToken()
        if (token == null) {
            applySessionExpired()
            return
        }
        _uiState.update { it.copy(workflow = CaseBWorkflowState.CompletingEnrollment, isBusy = true) }
        viewModelScope.launch {
            val result = withContext(ioDispatcher) {
                runCatching {
                    // This phone is described by Build values; IMEI and both Android ids are sent
                    // as null.
                    platformApiClient.completeReplacementEnrollment(
                        accessToken = token,
                        requestId = approved.requestId,
                        deviceCode = platformDeviceCode,
                        deviceName = "${Build.MANUFACTURER} ${Build.MODEL}",
                        osVersion = Build.VERSION.RELEASE,
                        appVersion = "1.0.0-beta.9",
                        imei = null,
                        androidId = null,
                        model = Build.MODEL,
                        manufacturer = Build.MANUFACTURER,
                        androidLegacyId = null,
                    )
                }
            }
            // On failure the error is shown and the launch returns, so no credentials are saved
            // and the pending request id stays persisted.
            val reenrollment = result.getOrElse { error ->
                applyWorkflowError(error)
                return@launch
            }
            // Persist the new credentials and device code, then drop the finished request.
            platformSessionStore.saveDeviceCredentials(
                deviceId = reenrollment.newDeviceId,
                deviceToken = reenrollment.deviceToken,
                enrollmentOrganizationUuid = platformSessionStore.getDeviceEnrollmentOrganizationUuid(),
            )
            // The device code from the response replaces the stored enrollment device code and can
            // differ from platformDeviceCode.
            platformSessionStore.saveEnrollmentDeviceCode(reenrollment.deviceCode)
            // The request id is cleared only after the new credentials are saved.
            replacementRequestPersister.clear()
            // Completed shows the device code the server returned, not the constructor value.
            _uiState.update {
                it.copy(
                    workflow = CaseBWorkflowState.Completed(
                        newDeviceId = reenrollment.newDeviceId,
                        deviceCode = reenrollment.deviceCode,
                    ),
                    isBusy = false,
                )
            }
            // State is already Completed, so any failure in the heartbeat or SIM sync is swallowed
            // rather than turned into an error screen.
            runCatching { syncAfterEnrollment(reenrollment.deviceToken) }
        }
    }

    /**
     * Uses the new device token it is given rather than anything read from the session store.
     */
    private suspend fun syncAfterEnrollment(deviceToken: String) {
        // The heartbeat request goes out before the SIM lookup, so it happens even when no SIMs
        // are found.
        heartbeatTrigger.requestImmediate()
        // Any result other than Available counts as no SIMs.
        val cards = when (val result = simInfoProvider.getAvailableSims()) {
            is SimSelectionResult.Available -> result.simCards
            else -> emptyList()
        }
        val physicalSims = cards.map { it.toPhysicalSimReport() }
        // With no SIMs, the sync call is skipped entirely instead of sending an empty list.
        if (physicalSims.isNotEmpty()) {
            withContext(ioDispatcher) {
                platformApiClient.syncCommunicationProfiles(deviceToken, physicalSims)
            }
        }
    }

    /**
     * If a request id is known from the workflow or the persister, Retry re-queries its status;
     * otherwise it resets to Idle. For example, a failed first request with nothing persisted
     * leads back to Idle.
     */
    private fun retry() {
        if (currentRequestId() != null) {
            checkStatus()
        } else {
            _uiState.update { it.copy(workflow = CaseBWorkflowState.Idle) }
        }
    }

    /**
     * In states with no request id, such as Error, VerifyingOtp or Requesting, this falls back to
     * the persisted id.
     */
    private fun currentRequestId(): String? = when (val workflow = _uiState.value.workflow) {
        is CaseBWorkflowState.OtpRequired -> workflow.requestId
        is CaseBWorkflowState.PendingApproval -> workflow.requestId
        is CaseBWorkflowState.Approved -> workflow.requestId
        else -> replacementRequestPersister.getPendingRequestId()
    }

    /**
     * Maps a server status string onto a workflow state and always clears isBusy and otpError.
     */
    private fun applyStatus(
        requestId: String,
        status: String?,
        oldDeviceId: String?,
        newDeviceId: String?,
        approvedAt: String?,
        rejectionReason: String? = null,
    ) {
        // A null oldDeviceId becomes an empty string. An unknown or null status becomes a
        // retryable error; for example, a null status yields the message ending in ": null".
        val workflow = when (status) {
            "PENDING_OTP" -> CaseBWorkflowState.OtpRequired(requestId, oldDeviceId.orEmpty())
            "PENDING_APPROVAL" -> CaseBWorkflowState.PendingApproval(requestId, oldDeviceId.orEmpty())
            "APPROVED" -> CaseBWorkflowState.Approved(requestId, oldDeviceId.orEmpty(), approvedAt)
            "COMPLETED" -> {
                // The replacement already finished: clear the persisted request and
                // show the same terminal state as a self-completed enrollment.
                replacementRequestPersister.clear()
                // The status response passed in here carries no device code, so this phone's own
                // platformDeviceCode is shown.
                CaseBWorkflowState.Completed(
                    newDeviceId = newDeviceId.orEmpty(),
                    deviceCode = platformDeviceCode,
                )
            }
            "REJECTED" -> {
                // Rejected and expired requests are terminal, so the persisted id is dropped and
                // resume will not reopen them.
                replacementRequestPersister.clear()
                CaseBWorkflowState.Rejected(requestId, rejectionReason)
            }
            "EXPIRED" -> {
                replacementRequestPersister.clear()
                CaseBWorkflowState.Expired(requestId)
            }
            else -> CaseBWorkflowState.Error("Statut de demande inconnu : $status", retryable = true)
        }
        _uiState.update { it.copy(workflow = workflow, isBusy = false, otpError = null) }
    }

    /**
     * Used when the access token has disappeared mid-flow; it is not retryable and also clears
     * isBusy.
     */
    private fun applySessionExpired() {
        _uiState.update {
            it.copy(
                workflow = CaseBWorkflowState.Error(
                    message = SESSION_EXPIRED_MESSAGE,
                    retryable = false,
                ),
                isBusy = false,
            )
        }
    }

    /**
     * The message and the retry flag are both derived from the same throwable.
     */
    private fun applyWorkflowError(error: Throwable) {
        _uiState.update {
            it.copy(
                workflow = CaseBWorkflowState.Error(
                    message = describeError(error),
                    retryable = isRetryable(error),
                ),
                isBusy = false,
            )
        }
    }

    /**
     * Known platform error codes map to fixed French messages. Any other error uses the exception
     * message, with a different fallback for platform errors and for other throwables.
     */
    private fun describeError(error: Throwable): String = when (error) {
        is PlatformApiException -> when (error.errorCode) {
            "OLD_DEVICE_NOT_ELIGIBLE" ->
                "Cet appareil n'est pas éligible au remplacement (il n'est pas révoqué)."
            "REQUESTER_NOT_ELIGIBLE" ->
                "Vous n'êtes pas membre actif de l'organisation de cet appareil."
            "ACTIVE_REPLACEMENT_REQUEST_EXISTS" ->
                "Une demande de remplacement est déjà en cours pour cet appareil."
            "REPLACEMENT_REQUEST_EXPIRED" -> "Cette demande a expiré."
            "OTP_ATTEMPTS_EXHAUSTED" -> "Trop de tentatives incorrectes. Demandez un nouveau code."
            "NOT_REQUESTER_OF_REPLACEMENT_REQUEST" ->
                "Seul le demandeur d'origine peut terminer cet enrôlement."
            "REPLACEMENT_REQUEST_NOT_ELIGIBLE" ->
                "Cette action n'est plus disponible pour cette demande."
            else -> error.message ?: "Une erreur est survenue."
        }
        else -> error.message ?: "Une erreur réseau est survenue."
    }

    /**
     * Only platform errors with code 401 or 403 are non-retryable; every other throwable,
     * including non-API ones, can be retried.
     */
    private fun isRetryable(error: Throwable): Boolean = when (error) {
        is PlatformApiException -> error.code !in setOf(401, 403)
        else -> true
    }

    /**
     * Returns an inline message for the OTP field; it changes the workflow only as a side effect
     * when the request has expired.
     */
    private fun classifyOtpVerifyError(error: Throwable): String = when (error) {
        is PlatformApiException -> when (error.errorCode) {
            "OTP_ATTEMPTS_EXHAUSTED" -> "Trop de tentatives incorrectes. Demandez un nouveau code."
            "REPLACEMENT_REQUEST_EXPIRED" -> {
                // This switches the whole workflow to Error, which the caller's guard then keeps
                // in place.
                applyWorkflowError(error)
                "Cette demande a expiré."
            }
            "REPLACEMENT_REQUEST_NOT_ELIGIBLE" ->
                "Ce code a déjà été vérifié ou n'est plus attendu."
            else -> when {
                // The message checks run in order, so a message containing both "expired" and
                // "Invalid code" gets the expired text.
                error.message?.contains("expired", ignoreCase = true) == true ->
                    "Ce code a expiré. Demandez-en un nouveau."
                error.message?.contains("Invalid code", ignoreCase = true) == true ->
                    "Code incorrect. Veuillez réessayer."
                else -> "Code invalide ou expiré. Veuillez réessayer ou demander un nouveau code."
            }
        }
        else -> "Une erreur réseau est survenue."
    }

    /**
     * Mirrors the verify classifier but has its own messages about resend limits.
     */
    private fun classifyOtpResendError(error: Throwable): String = when (error) {
        is PlatformApiException -> when (error.errorCode) {
            "REPLACEMENT_REQUEST_EXPIRED" -> {
                applyWorkflowError(error)
                "Cette demande a expiré."
            }
            "REPLACEMENT_REQUEST_NOT_ELIGIBLE" -> "Le renvoi n'est plus disponible pour cette demande."
            else -> when {
                // "Too many resend" is checked before "wait", so a message containing both gets
                // the rate-limit text.
                error.message?.contains("Too many resend", ignoreCase = true) == true ->
                    "Trop de demandes de renvoi. Veuillez réessayer plus tard."
                error.message?.contains("wait", ignoreCase = true) == true ->
                    "Veuillez patienter avant de demander un nouveau code."
                else -> "Veuillez patienter avant de redemander un code."
            }
        }
        else -> "Une erreur réseau est survenue."
    }

    companion object {
        /**
         * Both messages lead to non-retryable errors.
         */
        private const val DEVICE_NOT_ENROLLED_MESSAGE =
            "Aucun appareil précédemment enregistré n'a été trouvé sur ce téléphone."
        private const val SESSION_EXPIRED_MESSAGE =
            "Votre session a expiré. Veuillez vous reconnecter."
    }
}

/** A detected SIM as the platform's communication-profile report of a physical SIM. */
internal fun SimCardInfo.toPhysicalSimReport() = PlatformApiClient.CommunicationProfileReport(
    "PHYSICAL_SIM",
    null,
    null,
    carrierName,
    (countryIso ?: "GH").uppercase(Locale.US),
    when (slot) {
        // The when has no else branch, so it covers every SimSlot value; slots map to zero-based
        // indices, SIM_1 to 0 and SIM_2 to 1.
        SimSlot.SIM_1 -> 0
        SimSlot.SIM_2 -> 1
    },
    null,
)
