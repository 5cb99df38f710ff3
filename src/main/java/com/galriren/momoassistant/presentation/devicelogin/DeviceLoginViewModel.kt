/*
 * Runs the device login and onboarding screen as a step machine: it picks the start step, then
 * moves through sign-up or login, e-mail verification, organization and agent setup, station
 * choice and device registration, permissions and SIM detection, access PIN setup or unlock, agent
 * switching, forgotten-PIN recovery and password reset. Every value the screen reads sits in its
 * own MutableStateFlow. Those flows are folded into one uiState through nested combines. One-off
 * exits go out through a channel. Platform calls run on Dispatchers.IO, and their results come
 * back to update the flows on the main scope. Callers must follow the steps in order, because
 * later calls need earlier state such as saved tokens, currentOrganization or _pinUser.
 */
package com.galriren.momoassistant.presentation.devicelogin

import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.core.security.SecurePinEraser
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.data.local.prefs.OnboardingStepPersister
import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.presentation.security.devicereplacement.toPhysicalSimReport
import com.galriren.momoassistant.domain.model.User
import com.galriren.momoassistant.domain.model.security.AgentAccessPinStatus
import com.galriren.momoassistant.domain.model.security.ConfigureAgentAccessPinResult
import com.galriren.momoassistant.domain.model.security.VerifyAgentAccessPinResult
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.HeartbeatTrigger
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.StationRepository
import com.galriren.momoassistant.domain.repository.UserRepository
import com.galriren.momoassistant.domain.repository.security.AccessPinSessionRepository
import com.galriren.momoassistant.domain.repository.security.AgentAccessPinRepository
import com.galriren.momoassistant.domain.repository.security.BiometricSessionRepository
import com.galriren.momoassistant.domain.usecase.AssignDeviceOwnerUseCase
import com.galriren.momoassistant.domain.usecase.CompleteOnboardingUseCase
import com.galriren.momoassistant.domain.usecase.CreateUserUseCase
import com.galriren.momoassistant.domain.usecase.TransactionValidator
import com.galriren.momoassistant.domain.usecase.security.ConfigureAgentAccessPinUseCase
import com.galriren.momoassistant.domain.usecase.security.VerifyAgentAccessPinUseCase
import com.galriren.momoassistant.domain.usecase.session.SessionRehydrationService
import com.galriren.momoassistant.runtime.platform.PlatformApiClient
import com.galriren.momoassistant.runtime.platform.PlatformApiException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Drives the device login and onboarding flow (see [DeviceLoginStep]).
 *
 * The platform calls, the state builders and the small steps live in the extension functions
 * beside this file; this class holds the state flows and chains those steps.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class DeviceLoginViewModel(
    private val forceShow: Boolean,
    private val organizationRepository: OrganizationRepository,
    internal val userRepository: UserRepository,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val assignDeviceOwnerUseCase: AssignDeviceOwnerUseCase,
    private val createUserUseCase: CreateUserUseCase,
    private val completeOnboardingUseCase: CompleteOnboardingUseCase,
    private val agentAccessPinRepository: AgentAccessPinRepository,
    private val configureAgentAccessPinUseCase: ConfigureAgentAccessPinUseCase,
    private val verifyAgentAccessPinUseCase: VerifyAgentAccessPinUseCase,
    private val biometricSessionRepository: BiometricSessionRepository,
    private val accessPinSessionRepository: AccessPinSessionRepository,
    private val onboardingPrefs: OnboardingStepPersister,
    private val stationRepository: StationRepository,
    private val simInfoProvider: SimInfoProvider,
    internal val platformApiClient: PlatformApiClient,
    internal val platformSessionPrefs: PlatformSessionStore,
    internal val sessionRehydrationService: SessionRehydrationService,
    private val heartbeatTrigger: HeartbeatTrigger,
    internal val platformDeviceCode: String,
    private val savedStateHandle: SavedStateHandle,
    platformSessionInvalidationSignal: SharedFlow<Unit>,
) : ViewModel() {

    /**
     * Holds the five values of the core combine in uiState. Five is the most flows that kotlinx
     * combine takes as separate typed arguments, so the state is built in groups of at most five.
     * organizations, selectedOrg and users are null while no data or selection exists.
     */
    data class CoreLoginState(
        val step: DeviceLoginStep,
        val organizations: List<Organization>?,
        val selectedOrg: Organization?,
        val users: List<User>?,
        val loading: Boolean,
    )

    /**
     * Groups the five access PIN flows for the screen. lockedUntilMillis is a wall-clock time in
     * epoch milliseconds, not a duration. securityLocked is a separate flag, and a timed lockout
     * never sets it.
     */
    data class AccessPinState(
        val user: User?,
        val error: String?,
        val submitting: Boolean,
        val lockedUntilMillis: Long?,
        val securityLocked: Boolean,
    )

    /**
     * Groups sign-up, organization, agent and station progress. submitting mirrors
     * _accountSubmitting, which several unrelated actions share as their busy flag.
     */
    data class AccountState(
        val error: String?,
        val submitting: Boolean,
        val pendingEmail: String?,
        val verifyEmailError: String?,
        val verifyingEmail: Boolean,
    )

    /**
     * Groups the login form's state. reachable stays null until the reachability check started in
     * init finishes. stations stays null until applyMe receives the account's stations.
     */
    data class LoginState(
        val submitting: Boolean,
        val error: String?,
        val isLoginMode: Boolean,
        val stations: List<PlatformApiClient.StationSummary>?,
        val reachable: Boolean?,
    )

    /**
     * sentAt is the epoch-millis time the last verification code was sent, and null means none was
     * sent. error and successMessage exclude each other, because each update builds a new state or
     * clears the other field.
     */
    data class ResendCodeState(
        val sentAt: Long? = null,
        val resending: Boolean = false,
        val email: String = "",
        val error: String? = null,
        val successMessage: String? = null,
    )

    /**
     * Tracks the forgotten-PIN recovery. sentAt is set when a recovery code goes out and is
     * cleared when identity submission fails. submitting and resending act as separate guards, so
     * the two actions can run at the same time.
     */
    data class RecoveryState(
        val email: String = "",
        val error: String? = null,
        val submitting: Boolean = false,
        val sentAt: Long? = null,
        val resending: Boolean = false,
    )

    /**
     * step is [RESET_REQUEST] or [RESET_CONFIRM]: error and isBusy belong to that sub-step.
     */
    data class PasswordResetState(
        val step: String = RESET_REQUEST,
        val email: String = "",
        val isBusy: Boolean = false,
        val error: String? = null,
        val success: Boolean = false,
    ) {
        // Shows error only while step is RESET_REQUEST. For example, with step CONFIRM and error
        // "x", requestError is null and confirmError is "x".
        val requestError: String? get() = error.takeIf { step == RESET_REQUEST }
        // True only while busy on the request step. A busy confirm leaves this false, so each
        // sub-screen shows only its own spinner.
        val submittingRequest: Boolean get() = isBusy && step == RESET_REQUEST
        val confirmError: String? get() = error.takeIf { step == RESET_CONFIRM }
        val submittingConfirm: Boolean get() = isBusy && step == RESET_CONFIRM
        // success is set only after a confirmed reset (see onPasswordResetConfirmed). That state
        // is kept while the user is sent back to AUTHENTICATION, so this message can appear on the
        // login form.
        val successMessage: String? get() = if (success) "Mot de passe réinitialisé. Connectez-vous avec le nouveau mot de passe." else null
    }

    /** Where the screen leaves device login. */
    enum class Exit { DASHBOARD, SETTINGS, DEVICE_REPLACEMENT }

    // ── Core ─────────────────────────────────────────────
    private val _step = MutableStateFlow(DeviceLoginStep.WELCOME)
    /**
     * Read-only view of the current step, for callers that need the step without the full uiState.
     */
    val step: StateFlow<DeviceLoginStep> = _step.asStateFlow()
    private val _selectedOrg = MutableStateFlow<Organization?>(null)
    /**
     * flatMapLatest cancels the user query of the previous organization whenever the selection
     * changes. Clearing the selection passes null to usersForOrganization.
     */
    private val _users: Flow<List<User>> = _selectedOrg.flatMapLatest { usersForOrganization(it) }
    /**
     * Starts true so the screen waits, and init's finally clears it once resolveStartStep returns
     * or throws.
     */
    private val _loading = MutableStateFlow(true)

    // ── Access PIN ───────────────────────────────────────
    private val _pinUser = MutableStateFlow<User?>(null)
    /**
     * Shown under the PIN field. It is cleared at the start of each submission and when another
     * agent is picked.
     */
    private val _pinError = MutableStateFlow<String?>(null)
    /**
     * Busy guard for submitAccessPin. A PIN that arrives while this is true is wiped and ignored.
     */
    private val _pinSubmitting = MutableStateFlow(false)
    /**
     * Epoch milliseconds. It is set from the current time plus the remaining lockout time, and it
     * is cleared by a successful unlock, a recovery or a switch of agent.
     */
    private val _pinLockedUntil = MutableStateFlow<Long?>(null)
    /**
     * Set only by the SecurityLocked result. It is reset by a successful verify, a recovery or a
     * switch of agent.
     */
    private val _pinSecurityLocked = MutableStateFlow(false)

    // ── Account (sign-up + e-mail verification) ──────────
    private val _accountError = MutableStateFlow<String?>(null)
    /**
     * The same busy flag guards sign-up, agent submission, station confirmation and the
     * organization code. While any one of them runs, the others return at once.
     */
    private val _accountSubmitting = MutableStateFlow(false)
    /**
     * E-mail waiting for its verification code. onVerifyEmailSubmitted and
     * onResendVerificationCode fall back to the stored pending e-mail when this is null.
     */
    private val _pendingEmail = MutableStateFlow<String?>(null)
    /**
     * Error for the verification code step. Editing the code clears it, and applyMe also writes
     * here when rehydration fails during that step.
     */
    private val _verifyEmailError = MutableStateFlow<String?>(null)
    /**
     * Busy guard for the verification submit.
     */
    private val _verifyingEmail = MutableStateFlow(false)

    // ── Login ────────────────────────────────────────────
    private val _loginSubmitting = MutableStateFlow(false)
    /**
     * Login form error. Switching the auth mode clears it, and a successful password reset clears
     * it too.
     */
    private val _loginError = MutableStateFlow<String?>(null)
    /**
     * Chooses between the login and sign-up forms on the AUTHENTICATION step.
     */
    private val _isLoginMode = MutableStateFlow(false)
    /**
     * Stations offered by the platform for the signed-in account, filled by applyMe.
     */
    private val _stations = MutableStateFlow<List<PlatformApiClient.StationSummary>?>(null)
    /**
     * Stays null while unknown, then holds the reachability result from init.
     */
    private val _backendReachable = MutableStateFlow<Boolean?>(null)

    /**
     * Null until onDetectSims finishes. onSimDetectionContinue reads whatever value is present
     * when it is called.
     */
    private val _simResult = MutableStateFlow<SimSelectionResult?>(null)
    /**
     * State of the resend action. It is rebuilt as a whole on success so that any old error
     * disappears.
     */
    private val _resend = MutableStateFlow(ResendCodeState())
    /**
     * Recovery state. onForgotAccessPin resets it with the e-mail filled in.
     */
    private val _recovery = MutableStateFlow(RecoveryState())
    /**
     * Password reset state. A new login attempt resets it, which hides any earlier success
     * message.
     */
    private val _passwordReset = MutableStateFlow(PasswordResetState())
    /**
     * Step a restart may resume at, offered on the welcome screen. onResumeOnboarding consumes it
     * and clears it.
     */
    private val _resumableStep = MutableStateFlow<DeviceLoginStep?>(null)
    /**
     * Device identity problem shown to the user: a pending replacement request, or a failed
     * registration.
     */
    private val _deviceIdentityError = MutableStateFlow<String?>(null)

    /**
     * Kept in SavedStateHandle so the typed code survives process recreation. The default is
     * empty.
     */
    private val pendingCode: StateFlow<String> = savedStateHandle.getStateFlow(KEY_PENDING_CODE, "")
    /**
     * Chosen station UUID, kept in SavedStateHandle. A blank value means no station is chosen, and
     * onStationConfirmed then does nothing.
     */
    private val stationId: StateFlow<String> = savedStateHandle.getStateFlow(KEY_STATION_ID, "")

    /**
     * A buffered channel keeps exits sent while nothing collects them. receiveAsFlow hands each
     * exit to a single collector once.
     */
    private val _exits = Channel<Exit>(Channel.BUFFERED)
    val exits: Flow<Exit> = _exits.receiveAsFlow()

    /** E-mail the login form starts with. */
    val lastUsedEmail: String = platformSessionPrefs.getLastUsedEmail().orEmpty()

    // Session context of the signed-in agent, kept between the steps that need it.
    private var currentOrganization: Organization? = null
    /**
     * Organization name from onOrganizationSubmitted, held only in memory. onAgentSubmitted
     * refuses to run while it is empty.
     */
    private var pendingOrganizationName: String = ""
    /**
     * Country chosen during organization setup. applyMe copies it onto an organization that has no
     * primary country.
     */
    private var pendingCountry: Country? = null
    /**
     * Access token from the recovery identity login. Code verification and resend need it, and it
     * is dropped after a new PIN is set.
     */
    private var recoveryToken: String? = null

    /**
     * Builds the screen state by nesting combines, with at most five flows per call. Any change in
     * any source flow rebuilds the whole state.
     */
    val uiState: StateFlow<DeviceLoginUiState> = run {
        val core = combine(_step, organizationRepository.getAll(), _selectedOrg, _users, _loading) { s, o, so, u, l -> coreFlow(s, o, so, u, l) }
        val pin = combine(_pinUser, _pinError, _pinSubmitting, _pinLockedUntil, _pinSecurityLocked) { u, e, s, l, sl -> accessPinFlow(u, e, s, l, sl) }
        val account = combine(_accountError, _accountSubmitting, _pendingEmail, _verifyEmailError, _verifyingEmail) { e, s, p, v, vi -> accountFlow(e, s, p, v, vi) }
        val login = combine(_loginSubmitting, _loginError, _isLoginMode, _stations, _backendReachable) { s, e, m, st, r -> loginFlow(s, e, m, st, r) }
        // Merges the core, PIN, SIM and account groups into the base state. The later stages then
        // add fields to it.
        val base = combine(core, pin, _simResult, account) { c, p, sim, a -> baseUiState(c, p, sim, a) }
        // Passes the step from the base state along with login, resend and the saved code.
        val beforeRecovery = combine(base, login, _resend, pendingCode) { s, l, r, code -> uiStateBeforeRecovery(s, l, r, s.step, code) }
        // Adds recovery, password reset and the saved station id. A final combine then copies in
        // the resumable step and the identity error. SharingStarted.Eagerly starts this work at
        // construction, so value holds a real state even before the screen collects it.
        combine(beforeRecovery, _recovery, _passwordReset, stationId) { s, r, p, id -> uiState(s, r, p, id) }
            .combine(combine(_resumableStep, _deviceIdentityError, ::Pair)) { s, (resumable, identityError) ->
                s.copy(resumableStep = resumable, deviceIdentityError = identityError)
            }
            .stateIn(viewModelScope, SharingStarted.Eagerly, DeviceLoginUiState())
    }

    /**
     * Starts three independent coroutines, and none of them waits for another.
     */
    init {
        viewModelScope.launch {
            // Collects the session invalidation signal for the lifetime of the model.
            platformSessionInvalidationSignal.collect(DeviceLoginViewModel2Collector<Unit>(this@DeviceLoginViewModel))
        }
        viewModelScope.launch {
            // The check runs on the IO dispatcher. _backendReachable stays null until it finishes.
            _backendReachable.value = withContext(Dispatchers.IO) { checkBackendReachabilityInternal() }
        }
        viewModelScope.launch {
            // The finally block clears _loading even if resolving the start step throws, so the
            // screen never waits forever.
            try {
                resolveStartStep()
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * Chooses the first step in a fixed order. forceShow goes straight to login. A device owner
     * whose access PIN is configured goes to ACCESS_PIN_UNLOCK. Everything else lands on WELCOME,
     * possibly with a step to resume.
     */
    private suspend fun resolveStartStep() {
        if (forceShow) {
            // Opened from settings: always ask for the credentials again.
            _isLoginMode.value = true
            _step.value = DeviceLoginStep.AUTHENTICATION
            return
        }
        // Loads the active owner's user, if there is one. A missing owner or unknown user id gives
        // null here.
        val owner = deviceOwnerRepository.getActiveOnce()
        val ownerUser = owner?.userId?.let { userRepository.getById(it) }
        if (ownerUser != null) {
            currentOrganization = organizationRepository.getById(ownerUser.organizationId)
            _selectedOrg.value = currentOrganization
            _pinUser.value = ownerUser
            // The owner's organization and user are loaded even when the PIN is not configured, so
            // steps reached later can still use them.
            if (agentAccessPinRepository.getStatus(ownerUser.id) == AgentAccessPinStatus.CONFIGURED) {
                // A returning agent on this device unlocks with the access PIN.
                _step.value = DeviceLoginStep.ACCESS_PIN_UNLOCK
                return
            }
        }
        // Offers a stored step only when the data it needs is still stored.
        val stored = onboardingPrefs.getOnboardingStep()
        _resumableStep.value = when (stored) {
            // The verification step needs a stored pending e-mail, otherwise nothing is offered.
            DeviceLoginStep.EMAIL_VERIFICATION -> stored.takeIf { platformSessionPrefs.getPendingEmail() != null }
            // AGENT_SETUP resumes at ORGANIZATION_SETUP, because the pending organization name is
            // lost on restart and onAgentSubmitted refuses to run without it. Both steps need a
            // stored access token.
            DeviceLoginStep.ORGANIZATION_SETUP, DeviceLoginStep.AGENT_SETUP ->
                DeviceLoginStep.ORGANIZATION_SETUP.takeIf { platformSessionPrefs.getAccessToken() != null }
            // Steps after sign-up are offered only when a local owner user exists and platform
            // onboarding is marked complete.
            DeviceLoginStep.PERMISSIONS_GUIDE, DeviceLoginStep.PHONE_PERMISSION, DeviceLoginStep.SIM_DETECTION,
            DeviceLoginStep.SECURITY_SETUP, DeviceLoginStep.PRODUCT_TOUR ->
                stored.takeIf { ownerUser != null && platformSessionPrefs.isPlatformOnboardingComplete() }
            else -> null
        }
        // Always WELCOME here. The resumable step is only offered and is never entered on its own.
        _step.value = DeviceLoginStep.WELCOME
    }

    /** Moves to [next]; onboarding steps are persisted so a restart can resume there. */
    private fun goTo(next: DeviceLoginStep) {
        // The step is published before it is saved.
        _step.value = next
        if (next.ordinal in DeviceLoginStep.AUTHENTICATION.ordinal..DeviceLoginStep.READY.ordinal) {
            onboardingPrefs.saveOnboardingStep(next)
        }
    }

    // ── Welcome / navigation ─────────────────────────────

    fun onStartSignUp() {
        _isLoginMode.value = false
        goTo(DeviceLoginStep.AUTHENTICATION)
    }

    fun onStartLogin() {
        _isLoginMode.value = true
        goTo(DeviceLoginStep.AUTHENTICATION)
    }

    /**
     * Does nothing when no step is offered. The offer is cleared before moving on, so it is used
     * only once.
     */
    fun onResumeOnboarding() {
        val target = _resumableStep.value ?: return
        _resumableStep.value = null
        // Reloads the e-mail and the time the code was sent from prefs, because the in-memory
        // values do not survive a restart.
        if (target == DeviceLoginStep.EMAIL_VERIFICATION) {
            val email = platformSessionPrefs.getPendingEmail()
            _pendingEmail.value = email
            _resend.value = ResendCodeState(sentAt = platformSessionPrefs.getVerificationCodeSentAt(), email = email.orEmpty())
        }
        goTo(target)
    }

    /**
     * Clears the errors of both forms, so an error from one mode never shows in the other.
     */
    fun onAuthenticationModeChanged(isLoginMode: Boolean) {
        _isLoginMode.value = isLoginMode
        _loginError.value = null
        _accountError.value = null
    }

    /** Steps a screen can go back from, and where they lead. */
    fun onBack() {
        val previous = when (_step.value) {
            DeviceLoginStep.AUTHENTICATION -> DeviceLoginStep.WELCOME
            DeviceLoginStep.EMAIL_VERIFICATION -> DeviceLoginStep.AUTHENTICATION
            DeviceLoginStep.AGENT_SETUP -> DeviceLoginStep.ORGANIZATION_SETUP
            DeviceLoginStep.PHONE_PERMISSION -> DeviceLoginStep.PERMISSIONS_GUIDE
            DeviceLoginStep.PRODUCT_TOUR -> DeviceLoginStep.SIM_DETECTION
            // Switching agent and PIN recovery all start from the unlock screen, so going back
            // returns there.
            DeviceLoginStep.ORGANIZATION, DeviceLoginStep.RECOVERY_IDENTITY, DeviceLoginStep.RECOVERY_OTP ->
                DeviceLoginStep.ACCESS_PIN_UNLOCK
            DeviceLoginStep.USER -> DeviceLoginStep.ORGANIZATION
            DeviceLoginStep.PASSWORD_RESET_REQUEST -> DeviceLoginStep.AUTHENTICATION
            DeviceLoginStep.PASSWORD_RESET_CONFIRM -> DeviceLoginStep.PASSWORD_RESET_REQUEST
            else -> null
        } ?: return
        // Goes through goTo, so going back to an onboarding step also saves it.
        goTo(previous)
    }

    // ── Sign-up, e-mail verification, login ──────────────

    fun onAccountSubmitted(email: String, password: CharArray) {
        val trimmedEmail = email.trim()
        // Ignores repeated taps while a request is running. The shared flag also blocks this while
        // other account actions run.
        if (_accountSubmitting.value) return
        viewModelScope.launch {
            _accountSubmitting.value = true
            _accountError.value = null
            try {
                // The registration call runs on IO. A null user id is turned into an exception so
                // that the catch below reports it like any other failure.
                val userId = withContext(Dispatchers.IO) { onAccountSubmittedUserId(trimmedEmail, password) }
                    ?: throw IllegalStateException("register returned no user id")
                // Stores the pending registration, the time the code was sent and the e-mail
                // before moving on. These are the values onResumeOnboarding reads after a restart.
                val now = System.currentTimeMillis()
                platformSessionPrefs.savePendingRegistration(userId, trimmedEmail)
                platformSessionPrefs.saveVerificationCodeSentAt(now)
                platformSessionPrefs.saveLastUsedEmail(trimmedEmail)
                _pendingEmail.value = trimmedEmail
                _resend.value = ResendCodeState(sentAt = now, email = trimmedEmail)
                // Clears any earlier code so the verification field starts empty.
                savedStateHandle[KEY_PENDING_CODE] = ""
                goTo(DeviceLoginStep.EMAIL_VERIFICATION)
            } catch (e: Exception) {
                // 409 must be tested before the 400..422 range, which also contains it. So 409
                // gives "account exists", 422 gives "invalid", and 500 or an IOException falls
                // through to networkOr.
                _accountError.value = when {
                    e is PlatformApiException && e.code == 409 -> "Un compte existe déjà pour cet e-mail. Connectez-vous."
                    e is PlatformApiException && e.code in 400..422 -> "E-mail ou mot de passe invalide."
                    else -> networkOr(e, "Création du compte impossible. Réessayez.")
                }
            } finally {
                // Wipes the password in finally whether registration succeeded or failed.
                password.fill('\u0000')
                _accountSubmitting.value = false
            }
        }
    }

    fun onVerificationCodeChanged(code: String) {
        // Saved in SavedStateHandle, so pendingCode and the combined ui state update through that
        // flow.
        savedStateHandle[KEY_PENDING_CODE] = code
        _verifyEmailError.value = null
    }

    fun onVerifyEmailSubmitted() {
        // Uses the in-memory e-mail first, then the stored one. If neither exists, the tap is
        // ignored.
        val email = _pendingEmail.value ?: platformSessionPrefs.getPendingEmail() ?: return
        val trimmedCode = pendingCode.value.trim()
        // An empty or whitespace-only code is never sent.
        if (_verifyingEmail.value || trimmedCode.isEmpty()) return
        viewModelScope.launch {
            _verifyingEmail.value = true
            _verifyEmailError.value = null
            try {
                // Tokens are saved before /me is fetched, so a later failure still leaves the
                // session tokens stored.
                val tokens = withContext(Dispatchers.IO) { verifyEmailWithCode(email, trimmedCode) }
                saveTokens(tokens)
                val me = withContext(Dispatchers.IO) { linkPlatformOrganizationMeInternal(tokens.accessToken) }
                // The code is cleared only after /me succeeded, so on failure the user can retry
                // with the same code still in the field.
                savedStateHandle[KEY_PENDING_CODE] = ""
                applyMe(me, tokens.accessToken)
            } catch (e: Exception) {
                // A 4xx reply reads as an invalid or expired code. Other failures go through
                // networkOr.
                _verifyEmailError.value = invalidCodeOr(e, "Vérification impossible. Réessayez.")
            } finally {
                _verifyingEmail.value = false
            }
        }
    }

    fun onResendVerificationCode() {
        val email = _pendingEmail.value ?: platformSessionPrefs.getPendingEmail() ?: return
        // The resend guard is separate from the verify guard, so resending can run during a
        // verification.
        if (_resend.value.resending) return
        viewModelScope.launch {
            // Clears the old error and success message before the call.
            _resend.update { it.copy(resending = true, error = null, successMessage = null) }
            try {
                withContext(Dispatchers.IO) { resendVerificationCode(email) }
                val now = System.currentTimeMillis()
                platformSessionPrefs.saveVerificationCodeSentAt(now)
                // A fresh state restarts the resend timer from the new sentAt.
                _resend.value = ResendCodeState(sentAt = now, email = email, successMessage = "Un nouveau code a été envoyé à $email.")
            } catch (e: Exception) {
                // On failure the previous sentAt is kept, so a failed resend does not restart the
                // countdown.
                _resend.value = resendCodeState(
                    sentAt = _resend.value.sentAt,
                    resending = false,
                    email = email,
                    error = networkOr(e, "Impossible de renvoyer le code. Réessayez plus tard."),
                )
            }
        }
    }

    /**
     * Same flow as sign-up: trim, guard, call on IO, then wipe the password in finally.
     */
    fun onLoginSubmitted(email: String, password: CharArray) {
        val trimmedEmail = email.trim()
        if (_loginSubmitting.value) return
        viewModelScope.launch {
            _loginSubmitting.value = true
            _loginError.value = null
            // Resetting the password reset state hides a success message left from an earlier
            // reset.
            _passwordReset.value = PasswordResetState()
            try {
                // The call gives both the tokens and the /me result.
                val (tokens, me) = withContext(Dispatchers.IO) { onLoginSubmittedInternal(trimmedEmail, password) }
                saveTokens(tokens)
                platformSessionPrefs.saveLastUsedEmail(trimmedEmail)
                applyMe(me, tokens.accessToken)
            } catch (e: Exception) {
                // 400 or 401 means wrong credentials. 403 means the account is not allowed.
                // Anything else goes through networkOr.
                _loginError.value = when {
                    e is PlatformApiException && e.code in 400..401 -> "E-mail ou mot de passe incorrect."
                    e is PlatformApiException && e.code == 403 -> "Compte non autorisé. Vérifiez votre e-mail ou contactez votre organisation."
                    else -> networkOr(e, "Connexion impossible. Réessayez.")
                }
            } finally {
                password.fill('\u0000')
                _loginSubmitting.value = false
            }
        }
    }

    /**
     * Saves the access and refresh tokens and the lock flag from the login reply.
     */
    private fun saveTokens(tokens: PlatformApiClient.LoginResult) {
        platformSessionPrefs.saveAccessToken(tokens.accessToken)
        platformSessionPrefs.saveRefreshToken(tokens.refreshToken)
        platformSessionPrefs.saveSecurityLockEnabled(tokens.securityLockEnabled)
    }

    /**
     * Continues from a signed-in account: no organization yet leads to its setup, otherwise the
     * local session is rebuilt and the station is chosen.
     */
    private suspend fun applyMe(me: PlatformApiClient.UserMeResult, accessToken: String) {
        // The lock flag from /me overwrites the one saved from the login tokens.
        platformSessionPrefs.saveSecurityLockEnabled(me.securityLockEnabled)
        if (me.organization == null) {
            goTo(DeviceLoginStep.ORGANIZATION_SETUP)
            return
        }
        // The when takes the first branch that matches. The NoOrganization branch must stay above
        // the general Failure branch, or the general branch would catch it too.
        when (val result = rehydrateSessionForLogin(me)) {
            is SessionRehydrationService.Result.Resolved -> {
                val context = result.context
                // The organization UUID is saved before any local changes.
                platformSessionPrefs.saveOrganizationId(context.organization.uuid)
                var organization = context.organization
                // Fills in the country chosen during setup only when the resolved organization has
                // none. A country the platform already holds is never replaced.
                if (pendingCountry != null && organization.primaryCountry == null) {
                    organization = organization.copy(primaryCountry = pendingCountry)
                    organizationRepository.update(organization)
                }
                currentOrganization = organization
                _selectedOrg.value = organization
                _pinUser.value = context.user
                val owner = deviceOwnerRepository.getActiveOnce()
                // Assigns the device owner and clears the biometric session only when the active
                // owner is missing, or differs in user or organization. If the same agent logs in
                // again, the biometric session is kept.
                if (owner == null || owner.userId != context.user.id || owner.organizationId != organization.id) {
                    assignDeviceOwnerUseCase(organization.id, context.user.id)
                    biometricSessionRepository.clearSession()
                }
                // The pending replacement request is reported but does not stop the flow.
                if (me.pendingReplacementRequest != null) {
                    _deviceIdentityError.value = "Une demande de remplacement d'appareil est en cours pour ce compte."
                }
                _stations.value = me.stations
                // Picks a station for the user. Example: stations [A] gives A. Stations [A, B]
                // with stored B gives B. A stored C that is no longer offered gives an empty
                // string, so nothing is selected.
                val preselected = me.stations.singleOrNull()?.id
                    ?: platformSessionPrefs.getStationId()?.takeIf { stored -> me.stations.any { it.id == stored } }
                savedStateHandle[KEY_STATION_ID] = preselected.orEmpty()
                goTo(DeviceLoginStep.STATION_SELECTION)
            }
            SessionRehydrationService.Result.Failure.NoOrganization -> goTo(DeviceLoginStep.ORGANIZATION_SETUP)
            is SessionRehydrationService.Result.Failure -> {
                Log.w(TAG, "Session rehydration failed: $result")
                val message = "Impossible de préparer la session sur cet appareil. Réessayez."
                // Sends the message to the error field of the step being shown, with the account
                // error as the fallback.
                if (_step.value == DeviceLoginStep.EMAIL_VERIFICATION) _verifyEmailError.value = message
                else if (_step.value == DeviceLoginStep.AUTHENTICATION) _loginError.value = message
                else _accountError.value = message
            }
        }
    }

    // ── Organization and agent setup ─────────────────────

    fun onOrganizationSubmitted(organizationName: String, country: Country?) {
        // A blank name is refused with an error, and the screen stays on this step.
        val name = organizationName.trim()
        if (name.isEmpty()) {
            _accountError.value = "Indiquez le nom de l'organisation."
            return
        }
        // Keeps the name and country in memory only, for onAgentSubmitted and applyMe.
        _accountError.value = null
        pendingOrganizationName = name
        pendingCountry = country
        goTo(DeviceLoginStep.AGENT_SETUP)
    }

    /**
     * A name of only whitespace counts as empty.
     */
    fun onAgentSubmitted(agentName: String) {
        val agent = agentName.trim()
        val accessToken = platformSessionPrefs.getAccessToken()
        if (_accountSubmitting.value) return
        // With no agent name, the user stays on this step and sees an error. A missing
        // organization name or access token is shown as an expired session, and the user is sent
        // back to organization setup.
        if (agent.isEmpty() || pendingOrganizationName.isEmpty() || accessToken == null) {
            _accountError.value = if (agent.isEmpty()) "Indiquez le nom de l'agent." else "Session expirée. Recommencez la configuration."
            if (agent.isNotEmpty()) goTo(DeviceLoginStep.ORGANIZATION_SETUP)
            return
        }
        viewModelScope.launch {
            _accountSubmitting.value = true
            _accountError.value = null
            try {
                val me = withContext(Dispatchers.IO) {
                    // The same pending name is used for both the tenant and the organization.
                    val onboarding = platformApiClient.completeOnboarding(
                        accessToken = accessToken,
                        tenantName = pendingOrganizationName,
                        organizationName = pendingOrganizationName,
                        agentName = agent,
                    )
                    // The new organization id is saved before /me is fetched. Both calls run in
                    // the same IO block, so a failure of either one lands in the catch below.
                    platformSessionPrefs.saveOrganizationId(onboarding.organizationId)
                    linkPlatformOrganizationMeInternal(accessToken)
                }
                // applyMe continues with the token checked at the start of this method.
                applyMe(me, accessToken)
            } catch (e: Exception) {
                _accountError.value = networkOr(e, "Création de l'organisation impossible. Réessayez.")
            } finally {
                _accountSubmitting.value = false
            }
        }
    }

    // ── Station and device ───────────────────────────────

    fun onStationSelected(stationId: String) {
        // Only records the choice. onStationConfirmed does the work.
        savedStateHandle[KEY_STATION_ID] = stationId
    }

    fun onStationConfirmed() {
        // Returns without any message when no station is chosen, no PIN user is set, no token is
        // stored or another account action is busy.
        val stationUuid = stationId.value.takeIf { it.isNotBlank() } ?: return
        val user = _pinUser.value ?: return
        val accessToken = platformSessionPrefs.getAccessToken() ?: return
        if (_accountSubmitting.value) return
        viewModelScope.launch {
            _accountSubmitting.value = true
            _deviceIdentityError.value = null
            try {
                // Updates the local user's station only when the UUID matches a local station and
                // the user is not already on it.
                val station = stationRepository.getByUuid(stationUuid)
                if (station != null && user.stationId != station.id) {
                    val updated = user.copy(stationId = station.id)
                    persistCurrentStation(updated)
                    _pinUser.value = updated
                }
                // The station is saved before device registration, so it is kept even if
                // registration fails.
                platformSessionPrefs.saveStationId(stationUuid)
                try {
                    // Registration runs on IO. The heartbeat is requested only after it succeeds.
                    withContext(Dispatchers.IO) { registerAndLinkDevice(accessToken, stationUuid) }
                    heartbeatTrigger.requestImmediate()
                } catch (e: Exception) {
                    Log.w(TAG, "Device registration failed", e)
                    _deviceIdentityError.value = when {
                        e is PlatformApiException && e.code == 409 ->
                            "Ce compte est déjà lié à un autre appareil. Vous pourrez demander son remplacement à la fin de la configuration."
                        else -> networkOr(e, "Enregistrement de l'appareil impossible. Réessayez.")
                    }
                    // 409 means the account is linked to another device. The flow continues and
                    // shows a message. Any other failure stops here with the error, and the user
                    // stays on station selection.
                    if (!(e is PlatformApiException && e.code == 409)) return@launch
                }
                // Reached after a successful registration or a 409.
                continueAfterStation()
            } finally {
                _accountSubmitting.value = false
            }
        }
    }

    /**
     * Links the stored device credentials to the session, or registers this device at the station
     * when it has none (or they no longer link).
     */
    private fun registerAndLinkDevice(accessToken: String, stationUuid: String) {
        // Blocking calls, so the caller runs this on IO. It first tries to link the stored device
        // credentials.
        val storedId = platformSessionPrefs.getDeviceId()
        val storedToken = platformSessionPrefs.getDeviceToken()
        if (storedId != null && storedToken != null) {
            val stored = PlatformApiClient.DeviceRegistrationResult(storedId, storedToken)
            try {
                saveLinkedTokens(linkResult(accessToken, stored))
                return
            } catch (e: PlatformApiException) {
                // A 401 to 404 reply means the stored credentials no longer link, so they are
                // cleared and the device registers again. Other codes are passed up to the caller.
                if (e.code !in 401..404) throw e
                platformSessionPrefs.clearDeviceCredentials()
            }
        }
        // A null registration becomes an exception, which onStationConfirmed reports.
        val registration = registerDeviceFresh(accessToken, stationUuid)
            ?: throw IllegalStateException("registerDevice returned no device")
        // The new credentials are stored with the current organization id, along with this
        // device's code.
        platformSessionPrefs.saveDeviceCredentials(
            registration.deviceId,
            registration.deviceToken,
            platformSessionPrefs.getOrganizationId(),
        )
        platformSessionPrefs.saveEnrollmentDeviceCode(platformDeviceCode)
        saveLinkedTokens(linkRegisteredDevice(accessToken, registration))
    }

    /**
     * Stores nothing when the link or its tokens are null, and stores the tokens only when the
     * link result says relinked.
     */
    private fun saveLinkedTokens(link: PlatformApiClient.LinkDeviceSessionResult?) {
        val tokens = link?.tokens ?: return
        if (link.relinked) {
            platformSessionPrefs.saveAccessToken(tokens.accessToken)
            platformSessionPrefs.saveRefreshToken(tokens.refreshToken)
        }
    }

    /**
     * An invalid organization code is handled first. Then an agent with a configured PIN goes to
     * unlock, and all other agents go to the permissions guide.
     */
    private suspend fun continueAfterStation() {
        val organization = currentOrganization
        if (organization != null && !TransactionValidator.isOrganizationCodeValid(organization.organizationCode)) {
            goTo(DeviceLoginStep.ORGANIZATION_CODE_BACKFILL)
            return
        }
        val user = _pinUser.value ?: return
        if (agentAccessPinRepository.getStatus(user.id) == AgentAccessPinStatus.CONFIGURED) {
            // Set directly, so the unlock step is not saved as an onboarding step.
            _step.value = DeviceLoginStep.ACCESS_PIN_UNLOCK
        } else {
            goTo(DeviceLoginStep.PERMISSIONS_GUIDE)
        }
    }

    /**
     * Returns when there is no organization, no PIN user, or another account action is busy.
     */
    fun onOrganizationCodeSubmitted(code: String) {
        val organization = currentOrganization ?: return
        val user = _pinUser.value ?: return
        if (_accountSubmitting.value) return
        viewModelScope.launch {
            _accountSubmitting.value = true
            _accountError.value = null
            try {
                // Station name comes from the user's own station first, then the first station of
                // the organization, then the organization name.
                val stationName = user.stationId?.let { stationRepository.getById(it)?.name }
                    ?: stationRepository.getStationsForOrganization(organization.id).firstOrNull()?.name
                    ?: organization.name
                // Calls the use case with the entered code and the current organization's name and
                // countries.
                val result = completeOnboardingUseCase(
                    orgName = organization.name,
                    orgCode = code,
                    stationName = stationName,
                    agentName = user.displayName,
                    primaryCountry = organization.primaryCountry,
                    secondaryCountry = organization.secondaryCountry,
                )
                // After the update, continueAfterStation runs again and checks the new
                // organization code. A code that is still invalid keeps the user on the backfill
                // step.
                currentOrganization = result.organization
                _selectedOrg.value = result.organization
                _pinUser.value = result.user
                continueAfterStation()
            } catch (e: IllegalArgumentException) {
                // The message of an IllegalArgumentException is shown as it is. Any other
                // exception gets a generic message.
                _accountError.value = e.message ?: "Code d'organisation invalide."
            } catch (e: Exception) {
                _accountError.value = "Enregistrement du code impossible. Réessayez."
            } finally {
                _accountSubmitting.value = false
            }
        }
    }

    // ── Permissions and SIM ──────────────────────────────

    fun onPermissionsGuideContinue() {
        // The guide only leads on, so it has no state of its own.
        goTo(DeviceLoginStep.PHONE_PERMISSION)
    }

    /**
     * The result is only logged. The flow moves to SIM detection whether or not the permission was
     * granted.
     */
    fun onPhonePermissionResult(granted: Boolean) {
        Log.i(TAG, "READ_PHONE_STATE granted=$granted")
        goTo(DeviceLoginStep.SIM_DETECTION)
        onDetectSims()
    }

    fun onDetectSims() {
        viewModelScope.launch {
            // The result is replaced each time detection runs.
            _simResult.value = withContext(Dispatchers.IO) { simInfoProvider.getAvailableSims() }
        }
    }

    fun onSimDetectionContinue() {
        // The SIM result is read before launch, so a detection that finishes later is not used by
        // this call.
        val sims = _simResult.value
        viewModelScope.launch {
            val deviceId = platformSessionPrefs.getDeviceId()
            val deviceToken = platformSessionPrefs.getDeviceToken()
            // Profiles are sent only when SIMs are available and device credentials are stored.
            if (sims is SimSelectionResult.Available && deviceId != null && deviceToken != null) {
                val profiles = sims.simCards.map { it.toPhysicalSimReport() }
                // Best effort: the profiles are sent again by later syncs.
                try {
                    withContext(Dispatchers.IO) {
                        syncSimProfiles(PlatformApiClient.DeviceRegistrationResult(deviceId, deviceToken), profiles)
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "SIM profile sync failed", e)
                }
            }
            // Reached whether the sync succeeded, failed or was skipped.
            goTo(DeviceLoginStep.SECURITY_SETUP)
        }
    }

    // ── Access PIN ───────────────────────────────────────

    fun onAccessPinCreated(host: FragmentActivity?, pin: CharArray) = submitAccessPin(pin) { user ->
        when (val result = configureAgentAccessPinUseCase(host, user.id, pin)) {
            // A new PIN counts as verified for this session, so the agent goes straight to the
            // product tour.
            ConfigureAgentAccessPinResult.Success -> {
                accessPinSessionRepository.markVerified()
                goTo(DeviceLoginStep.PRODUCT_TOUR)
            }
            ConfigureAgentAccessPinResult.CollidesWithTransactionPin ->
                _pinError.value = "Le code d'accès doit être différent du PIN Mobile Money."
            is ConfigureAgentAccessPinResult.Failed ->
                _pinError.value = result.message ?: "Impossible de configurer le code d'accès."
        }
    }

    /**
     * Both PIN actions share the guard and busy flag in submitAccessPin.
     */
    fun onAccessPinSubmitted(pin: CharArray) = submitAccessPin(pin) { user ->
        when (val result = verifyAgentAccessPinUseCase(user.id, pin)) {
            // Clears both lock flags before the exit is sent.
            VerifyAgentAccessPinResult.Success -> {
                _pinLockedUntil.value = null
                _pinSecurityLocked.value = false
                accessPinSessionRepository.markVerified()
                // send may suspend when the channel buffer is full, while trySend in the other
                // exits does not.
                _exits.send(Exit.DASHBOARD)
            }
            VerifyAgentAccessPinResult.InvalidPin -> _pinError.value = "Code d'accès incorrect."
            is VerifyAgentAccessPinResult.Locked -> {
                // Rounds the remaining time up to whole seconds. 1500 ms gives (1500 + 999) / 1000
                // = 2 s, 1000 ms gives 1 s, and 1 ms gives 1 s.
                _pinLockedUntil.value = System.currentTimeMillis() + result.remainingMillis
                val seconds = (result.remainingMillis + 999) / 1000
                _pinError.value = "Trop de tentatives. Réessayez dans ${seconds}s."
            }
            VerifyAgentAccessPinResult.SecurityLocked -> {
                _pinSecurityLocked.value = true
                _pinError.value = "Appareil verrouillé pour raisons de sécurité. Contactez votre organisation."
            }
            // A user without a PIN is sent to set one up.
            VerifyAgentAccessPinResult.NotConfigured -> goTo(DeviceLoginStep.SECURITY_SETUP)
        }
    }

    /**
     * Runs [submit] for the PIN step's user unless a submission is already running; a PIN that is
     * not submitted is wiped.
     */
    private fun submitAccessPin(pin: CharArray, submit: suspend (User) -> Unit) {
        // The user is read before launch, so a change of user during the call does not affect this
        // submission.
        val user = _pinUser.value
        if (user == null || _pinSubmitting.value) {
            SecurePinEraser.wipe(pin)
            return
        }
        viewModelScope.launch {
            // The finally block always clears the busy flag, even when submit throws.
            _pinSubmitting.value = true
            _pinError.value = null
            try {
                submit(user)
            } finally {
                _pinSubmitting.value = false
            }
        }
    }

    // ── Product tour and exits ───────────────────────────

    fun onProductTourFinished() {
        // Goes through goTo, so READY is saved as the last onboarding step.
        goTo(DeviceLoginStep.READY)
    }

    fun onReadyConfirmed() {
        // trySend does not suspend, and it fails only if the buffer is full.
        _exits.trySend(Exit.DASHBOARD)
    }

    fun onOpenSettings() {
        _exits.trySend(Exit.SETTINGS)
    }

    fun onReplaceDevice() {
        _exits.trySend(Exit.DEVICE_REPLACEMENT)
    }

    // ── Switching agent (local organizations and users) ──

    fun onSwitchAgent() {
        // Clearing the selection makes _users follow null until an organization is chosen.
        _selectedOrg.value = null
        _step.value = DeviceLoginStep.ORGANIZATION
    }

    fun onOrganizationSelected(organization: Organization) {
        // Selecting an organization switches the user list through flatMapLatest.
        _selectedOrg.value = organization
        _step.value = DeviceLoginStep.USER
    }

    /**
     * Makes the chosen user the device owner, then clears the biometric and access PIN sessions,
     * so the new agent must unlock for themselves.
     */
    fun onUserSelected(user: User) {
        viewModelScope.launch {
            assignDeviceOwnerUseCase(user.organizationId, user.id)
            biometricSessionRepository.clearSession()
            accessPinSessionRepository.reset()
            currentOrganization = organizationRepository.getById(user.organizationId)
            _pinUser.value = user
            // Clears the error and lock flags of the previous agent.
            _pinError.value = null
            _pinLockedUntil.value = null
            _pinSecurityLocked.value = false
            // Direct assignments, so neither ORGANIZATION, USER nor ACCESS_PIN_UNLOCK is saved as
            // an onboarding step.
            if (agentAccessPinRepository.getStatus(user.id) == AgentAccessPinStatus.CONFIGURED) {
                _step.value = DeviceLoginStep.ACCESS_PIN_UNLOCK
            } else {
                // An agent without an access PIN proves the account first.
                _isLoginMode.value = true
                goTo(DeviceLoginStep.AUTHENTICATION)
            }
        }
    }

    // ── Account recovery (forgotten access PIN) ──────────

    fun onForgotAccessPin() {
        // The e-mail field is filled from the PIN user, or from the last used e-mail when there is
        // no user.
        _recovery.value = RecoveryState(email = _pinUser.value?.email ?: lastUsedEmail)
        _step.value = DeviceLoginStep.RECOVERY_IDENTITY
    }

    /**
     * Proves the account with the password, then asks for a recovery code.
     */
    fun onRecoveryIdentitySubmitted(email: String, password: CharArray) {
        val trimmedEmail = email.trim()
        if (_recovery.value.submitting) return
        viewModelScope.launch {
            _recovery.update { it.copy(email = trimmedEmail, submitting = true, error = null) }
            try {
                val tokens = withContext(Dispatchers.IO) {
                    // The code request runs in the same IO block right after login, so a failure
                    // of either one goes to the catch.
                    loginWithRecoveryIdentity(trimmedEmail, password).also { requestRecoveryCodeAfterIdentity(it) }
                }
                // The recovery tokens become the stored session, and the access token is kept for
                // the code calls.
                saveTokens(tokens)
                recoveryToken = tokens.accessToken
                // A new state clears submitting and sets sentAt for the resend timer.
                _recovery.value = RecoveryState(email = trimmedEmail, sentAt = System.currentTimeMillis())
                _step.value = DeviceLoginStep.RECOVERY_OTP
            } catch (e: Exception) {
                // On failure submitting is cleared here, because no finally block does it.
                _recovery.value = recoveryState(
                    email = trimmedEmail,
                    error = when {
                        e is PlatformApiException && e.code in 400..401 -> "E-mail ou mot de passe incorrect."
                        else -> networkOr(e, "Impossible d'envoyer le code de récupération.")
                    },
                    submitting = false,
                    sentAt = null,
                    resending = false,
                )
            } finally {
                // Wipes the password on every outcome.
                password.fill('\u0000')
            }
        }
    }

    fun onRecoveryCodeSubmitted(code: String) {
        // Does nothing until the identity step has produced a token.
        val token = recoveryToken ?: return
        val trimmedCode = code.trim()
        if (_recovery.value.submitting || trimmedCode.isEmpty()) return
        viewModelScope.launch {
            _recovery.update { it.copy(submitting = true, error = null) }
            try {
                // Moves to the new PIN step only after the server accepts the code.
                withContext(Dispatchers.IO) { verifyRecoveryCode(token, trimmedCode) }
                _recovery.update { it.copy(submitting = false) }
                _step.value = DeviceLoginStep.RECOVERY_NEW_PIN
            } catch (e: Exception) {
                _recovery.update {
                    it.copy(
                        submitting = false,
                        error = invalidCodeOr(e, "Vérification impossible. Réessayez."),
                    )
                }
            }
        }
    }

    fun onResendRecoveryCode() {
        // Returns without a token or while a resend is running.
        val token = recoveryToken ?: return
        if (_recovery.value.resending) return
        viewModelScope.launch {
            _recovery.update { it.copy(resending = true, error = null) }
            try {
                withContext(Dispatchers.IO) { requestRecoveryCodeResend(token) }
                // Only a successful resend restarts sentAt.
                _recovery.update { it.copy(resending = false, sentAt = System.currentTimeMillis()) }
            } catch (e: Exception) {
                _recovery.update { it.copy(resending = false, error = networkOr(e, "Impossible de renvoyer le code.")) }
            }
        }
    }

    /**
     * A missing user or a running submission wipes the PIN and returns.
     */
    fun onRecoveryPinSubmitted(host: FragmentActivity?, pin: CharArray) {
        val user = _pinUser.value ?: run {
            SecurePinEraser.wipe(pin)
            return
        }
        if (_recovery.value.submitting) {
            SecurePinEraser.wipe(pin)
            return
        }
        viewModelScope.launch {
            _recovery.update { it.copy(submitting = true, error = null) }
            try {
                // Uses the same setup use case as the first PIN creation, with the same collision
                // and failure results.
                when (val result = configureAgentAccessPinUseCase(host, user.id, pin)) {
                    ConfigureAgentAccessPinResult.Success -> {
                        // The new PIN replaces the locked one, so its failed attempts are cleared.
                        agentAccessPinRepository.setLockoutState(user.id, 0, 0L)
                        _pinLockedUntil.value = null
                        _pinSecurityLocked.value = false
                        _pinError.value = null
                        // The token is dropped so the recovery code calls cannot be used again.
                        recoveryToken = null
                        accessPinSessionRepository.markVerified()
                        _exits.send(Exit.DASHBOARD)
                    }
                    ConfigureAgentAccessPinResult.CollidesWithTransactionPin ->
                        _recovery.update { it.copy(error = "Le code d'accès doit être différent du PIN Mobile Money.") }
                    is ConfigureAgentAccessPinResult.Failed ->
                        _recovery.update { it.copy(error = result.message ?: "Impossible de configurer le code d'accès.") }
                }
            } finally {
                // The finally block clears submitting on every path, including when the exit was
                // sent.
                _recovery.update { it.copy(submitting = false) }
            }
        }
    }

    // ── Password reset ───────────────────────────────────

    fun onForgotPassword() {
        // Starts a fresh request with the last used e-mail filled in.
        _passwordReset.value = PasswordResetState(email = lastUsedEmail)
        goTo(DeviceLoginStep.PASSWORD_RESET_REQUEST)
    }

    fun onPasswordResetRequested(email: String) {
        val trimmedEmail = email.trim()
        // An empty e-mail or a running request is ignored.
        if (_passwordReset.value.isBusy || trimmedEmail.isEmpty()) return
        viewModelScope.launch {
            // Each phase replaces the whole state, so an old error or success flag never carries
            // over.
            _passwordReset.value = PasswordResetState(RESET_REQUEST, trimmedEmail, isBusy = true)
            try {
                withContext(Dispatchers.IO) { requestPasswordReset(trimmedEmail) }
                // The confirm state keeps the e-mail, so onPasswordResetConfirmed can read it.
                _passwordReset.value = PasswordResetState(RESET_CONFIRM, trimmedEmail)
                goTo(DeviceLoginStep.PASSWORD_RESET_CONFIRM)
            } catch (e: Exception) {
                _passwordReset.value = buildPasswordResetState(
                    step = RESET_REQUEST,
                    email = trimmedEmail,
                    isBusy = false,
                    error = networkOr(e, "Impossible d'envoyer le code de réinitialisation."),
                    success = false,
                )
            }
        }
    }

    /**
     * The e-mail comes from the request step, not from the caller.
     */
    fun onPasswordResetConfirmed(code: String, newPassword: CharArray) {
        val email = _passwordReset.value.email
        val trimmedCode = code.trim()
        if (_passwordReset.value.isBusy) return
        viewModelScope.launch {
            // The confirm step is marked busy, which only the confirm screen shows.
            _passwordReset.value = PasswordResetState(RESET_CONFIRM, email, isBusy = true)
            try {
                withContext(Dispatchers.IO) { resetPasswordAfterConfirm(email, trimmedCode, newPassword) }
                // The state is kept with success set, so the login form shows the success message.
                _passwordReset.value = PasswordResetState(RESET_CONFIRM, email, success = true)
                _isLoginMode.value = true
                _loginError.value = null
                goTo(DeviceLoginStep.AUTHENTICATION)
            } catch (e: Exception) {
                _passwordReset.value = buildPasswordResetState(
                    step = RESET_CONFIRM,
                    email = email,
                    isBusy = false,
                    error = invalidCodeOr(e, "Réinitialisation impossible. Réessayez."),
                    success = false,
                )
            } finally {
                // Wipes the new password on every outcome.
                newPassword.fill('\u0000')
            }
        }
    }

    /**
     * Logs every failure with the fallback text. Only an IOException gives the unreachable-server
     * message. For example, an IOException shows "Serveur injoignable…", while a
     * PlatformApiException with code 500 shows the fallback.
     */
    private fun networkOr(e: Exception, fallback: String): String {
        Log.w(TAG, fallback, e)
        return if (e is IOException) "Serveur injoignable. Vérifiez votre connexion." else fallback
    }

    /** A code the server refuses (4xx) reads as invalid or expired; other failures as [networkOr]. */
    private fun invalidCodeOr(e: Exception, fallback: String): String =
        if (e is PlatformApiException && e.code in 400..499) "Code invalide ou expiré." else networkOr(e, fallback)

    /**
     * Keys and step values shared by the model and PasswordResetState.
     */
    companion object {
        private const val TAG = "DeviceLoginViewModel"
        // SavedStateHandle key for the typed verification code.
        private const val KEY_PENDING_CODE = "device_login_pending_code"
        // SavedStateHandle key for the chosen station UUID.
        private const val KEY_STATION_ID = "device_login_station_id"
        // Values of PasswordResetState.step. Its derived getters compare against these exact
        // constants.
        const val RESET_REQUEST = "REQUEST"
        const val RESET_CONFIRM = "CONFIRM"
    }
}
