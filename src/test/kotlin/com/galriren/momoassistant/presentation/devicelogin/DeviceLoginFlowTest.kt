/*
 * Runs DeviceLoginViewModel end to end against real Room repositories, real use cases, and
 * PlatformApiClientImpl talking over HTTP to a PlatformServerStandIn started for each test. A test
 * WorkManager and a shadowed SubscriptionManager reporting one SIM complete the setup. The tests
 * walk sign-up with email verification and onboarding, returning login with a later PIN unlock,
 * PIN lockout with recovery, and password reset. Progress is observed by polling uiState while
 * idling the Robolectric main looper, and leaving the flow is read from the exits list, which a
 * collector launched on each view model's scope fills.
 */
package com.galriren.momoassistant.presentation.devicelogin

import android.Manifest
import android.app.Application
import android.os.Looper
import android.telephony.SubscriptionManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.local.database.RoomTransactionProvider
import com.galriren.momoassistant.data.local.prefs.OnboardingPrefs
import com.galriren.momoassistant.data.local.prefs.PlatformSessionPrefs
import com.galriren.momoassistant.data.repository.CountryProfileRepositoryImpl
import com.galriren.momoassistant.data.repository.DeviceOwnerRepositoryImpl
import com.galriren.momoassistant.data.repository.NetworkProfileRepositoryImpl
import com.galriren.momoassistant.data.repository.OrganizationRepositoryImpl
import com.galriren.momoassistant.data.repository.StationRepositoryImpl
import com.galriren.momoassistant.data.repository.UserRepositoryImpl
import com.galriren.momoassistant.data.repository.security.AccessPinSessionRepositoryImpl
import com.galriren.momoassistant.data.repository.security.AgentAccessPinRepositoryImpl
import com.galriren.momoassistant.data.repository.security.AgentPermissionRepositoryImpl
import com.galriren.momoassistant.data.repository.security.BiometricSessionRepositoryImpl
import com.galriren.momoassistant.data.sim.SimInfoProviderImpl
import com.galriren.momoassistant.data.sim.SubscriptionManagerSimHardwareProvider
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.security.AgentAccessPinStatus
import com.galriren.momoassistant.domain.usecase.AssignDeviceOwnerUseCase
import com.galriren.momoassistant.domain.usecase.CompleteOnboardingUseCase
import com.galriren.momoassistant.domain.usecase.CreateUserUseCase
import com.galriren.momoassistant.domain.usecase.SeedDefaultNetworkProfilesUseCase
import com.galriren.momoassistant.domain.usecase.security.ConfigureAgentAccessPinUseCase
import com.galriren.momoassistant.domain.usecase.security.SeedDefaultAgentPermissionsUseCase
import com.galriren.momoassistant.domain.usecase.security.VerifyAgentAccessPinUseCase
import com.galriren.momoassistant.domain.usecase.session.SessionRehydrationService
import com.galriren.momoassistant.runtime.platform.HeartbeatScheduler
import com.galriren.momoassistant.runtime.platform.PlatformApiClientImpl
import com.galriren.momoassistant.stubs.PlatformServerStandIn
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import com.galriren.momoassistant.startAppStandIns

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class DeviceLoginFlowTest {

    @get:Rule
    val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Started in setUp and closed in tearDown; its emailCodes map supplies the codes the tests
     * type for verification, recovery and reset, and its devices map exposes what registration
     * sent.
     */
    private lateinit var server: PlatformServerStandIn
    private lateinit var db: AppDatabase
    private lateinit var prefs: PlatformSessionPrefs
    private lateinit var onboardingPrefs: OnboardingPrefs
    /**
     * A single instance is shared by every view model built in a test, so the restarted view model
     * writes the same session whose verified flag is asserted.
     */
    private lateinit var accessPinSession: AccessPinSessionRepositoryImpl
    /**
     * Collects the exits of every view model built in the test, so awaitExit compares only the
     * most recent one.
     */
    private val exits = mutableListOf<DeviceLoginViewModel.Exit>()

    @Before
    fun setUp() {
        // Must run first: the HTTP client built later in newViewModel talks to this server.
        server = startAppStandIns()
        // Gives HeartbeatScheduler a synchronous test WorkManager so the enqueued
        // platform_heartbeat_immediate work can be queried at the end of the sign-up test.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        prefs = PlatformSessionPrefs(context)
        onboardingPrefs = OnboardingPrefs(context)
        accessPinSession = AccessPinSessionRepositoryImpl()
        // The phone-state permission plus one active subscription in slot 0 with country gh is
        // what SubscriptionManagerSimHardwareProvider reads during SIM_DETECTION; the detected
        // carrier later shows up in the registered device profile.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(context.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(0).setCarrierName("MTN").setCountryIso("gh")
                .buildSubscriptionInfo(),
        )
    }

    @After
    fun tearDown() {
        server.close()
        db.close()
        // System properties outlive the test instance, so the base URL property is cleared to keep
        // it from reaching the next test.
        System.clearProperty(PlatformApiClientImpl.BASE_URL_PROPERTY)
    }

    /**
     * Lazy because db is lateinit and only assigned in setUp; each repository is created once per
     * test, so assertions read the same instances the view models wrote through.
     */
    private val pins by lazy { AgentAccessPinRepositoryImpl(db.agentAccessPinDao()) }
    private val users by lazy { UserRepositoryImpl(db.userDao()) }
    private val organizations by lazy { OrganizationRepositoryImpl(db.organizationDao()) }
    private val stations by lazy { StationRepositoryImpl(db.stationDao()) }
    private val owners by lazy { DeviceOwnerRepositoryImpl(db.deviceOwnerDao()) }

    /**
     * Builds a view model over the same database, prefs, PIN session and server each time, so
     * calling it twice in one test amounts to an app restart over persisted state. One
     * CreateUserUseCase instance feeds user creation, onboarding completion and session
     * rehydration alike.
     */
    private fun newViewModel(forceShow: Boolean = false): DeviceLoginViewModel {
        val createUser = CreateUserUseCase(
            users,
            SeedDefaultAgentPermissionsUseCase(AgentPermissionRepositoryImpl(db.agentPermissionDao())),
            SeedDefaultNetworkProfilesUseCase(NetworkProfileRepositoryImpl(db.networkProfileDao())),
            organizations,
        )
        val transactions = RoomTransactionProvider(db)
        // The exits collector runs on viewModelScope, which is dispatched on the main looper, so
        // it only receives emissions while await idles that looper.
        return DeviceLoginViewModel(
            forceShow = forceShow,
            organizationRepository = organizations,
            userRepository = users,
            deviceOwnerRepository = owners,
            assignDeviceOwnerUseCase = AssignDeviceOwnerUseCase(owners),
            createUserUseCase = createUser,
            completeOnboardingUseCase = CompleteOnboardingUseCase(organizations, stations, users, createUser, transactions),
            agentAccessPinRepository = pins,
            configureAgentAccessPinUseCase = ConfigureAgentAccessPinUseCase(pins),
            verifyAgentAccessPinUseCase = VerifyAgentAccessPinUseCase(pins),
            biometricSessionRepository = BiometricSessionRepositoryImpl(),
            accessPinSessionRepository = accessPinSession,
            onboardingPrefs = onboardingPrefs,
            stationRepository = stations,
            simInfoProvider = SimInfoProviderImpl(context, SubscriptionManagerSimHardwareProvider(context)),
            platformApiClient = PlatformApiClientImpl(OkHttpClient(), prefs),
            platformSessionPrefs = prefs,
            sessionRehydrationService = SessionRehydrationService(organizations, stations, users, createUser, transactions),
            heartbeatTrigger = HeartbeatScheduler(context),
            platformDeviceCode = "device-code-1",
            savedStateHandle = SavedStateHandle(),
            platformSessionInvalidationSignal = MutableSharedFlow(),
        ).also { vm -> vm.viewModelScope.launch { vm.exits.collect { exits += it } } }
    }

    /**
     * Runs the main looper (the view model's scope, also under the compose rule, whose waitUntil
     * does not run it) until the state matches; IO calls run on their own threads.
     */
    private fun DeviceLoginViewModel.await(what: String, condition: (DeviceLoginUiState) -> Boolean): DeviceLoginUiState {
        // A 15-second budget covers HTTP round trips to the server and Room IO on background
        // threads.
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            // idle() runs every task queued on the main looper, letting view-model coroutines
            // resume once their background work has posted back.
            shadowOf(Looper.getMainLooper()).idle()
            val state = uiState.value
            if (condition(state)) return state
            // The failure message includes the last state, so a stuck step shows where the flow
            // stopped.
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what in $state" }
            // A short sleep gives the background threads time to finish before the looper is idled
            // again.
            Thread.sleep(5)
        }
    }

    /**
     * Requires isLoading to be false as well as the step, so the next action starts from a settled
     * state and not during a transition.
     */
    private fun DeviceLoginViewModel.awaitStep(step: DeviceLoginStep) = await("$step") { it.step == step && !it.isLoading }

    /**
     * Reuses the view model's await only to drive the main looper; the condition itself reads the
     * shared exits list.
     */
    private fun awaitExit(vm: DeviceLoginViewModel, exit: DeviceLoginViewModel.Exit) =
        vm.await("exit $exit") { exits.lastOrNull() == exit }

    @Test
    fun newAgentSignsUpVerifiesAndOnboardsToReady() = runBlocking<Unit> {
        val vm = newViewModel()
        vm.awaitStep(DeviceLoginStep.WELCOME)
        vm.onStartSignUp()
        vm.onAccountSubmitted("awa@example.com", "secret-1".toCharArray())
        vm.awaitStep(DeviceLoginStep.EMAIL_VERIFICATION)

        // A wrong code is submitted first so that the error path is proven before the real code is
        // used.
        vm.onVerificationCodeChanged("000000")
        vm.onVerifyEmailSubmitted()
        assertEquals("Code invalide ou expiré.", vm.await("code error") { it.verifyEmailError != null }.verifyEmailError)

        // The server records the code it sent for each address; getValue throws if none was sent.
        vm.onVerificationCodeChanged(server.emailCodes.getValue("awa@example.com"))
        vm.onVerifyEmailSubmitted()
        vm.awaitStep(DeviceLoginStep.ORGANIZATION_SETUP)
        vm.onOrganizationSubmitted("Boutique Awa", Country.GHANA)
        vm.awaitStep(DeviceLoginStep.AGENT_SETUP)
        vm.onAgentSubmitted("Awa Mensah")
        val stationStep = vm.awaitStep(DeviceLoginStep.STATION_SELECTION)
        // The organization created at sign-up has a single station, and the view model preselects
        // it.
        assertEquals(stationStep.availableStations.single().id, stationStep.stationId)
        vm.onStationConfirmed()
        // The stand-in derives "BOUTIQ" from the name, which is no valid organization code.
        vm.awaitStep(DeviceLoginStep.ORGANIZATION_CODE_BACKFILL)
        // The lowercase input is stored upper-cased as BTQ, as the organization assertion below
        // confirms.
        vm.onOrganizationCodeSubmitted("btq")
        vm.awaitStep(DeviceLoginStep.PERMISSIONS_GUIDE)
        vm.onPermissionsGuideContinue()
        // Granting the phone permission starts SIM detection; the wait also requires a simResult,
        // because the step can be reached before detection finishes.
        vm.onPhonePermissionResult(true)
        vm.await("SIMs") { it.step == DeviceLoginStep.SIM_DETECTION && it.simResult != null }
        vm.onSimDetectionContinue()
        vm.awaitStep(DeviceLoginStep.SECURITY_SETUP)
        // The PIN chosen here is the one pins.getStatus later reports as CONFIGURED, and choosing
        // it also marks the shared PIN session verified.
        vm.onAccessPinCreated(null, "2580".toCharArray())
        vm.awaitStep(DeviceLoginStep.PRODUCT_TOUR)
        vm.onProductTourFinished()
        vm.awaitStep(DeviceLoginStep.READY)
        vm.onReadyConfirmed()
        awaitExit(vm, DeviceLoginViewModel.Exit.DASHBOARD)

        // Registration produced exactly one server device; its id and token must equal what the
        // prefs stored locally, and its first profile carries the detected SIM's operator.
        val device = server.devices.values.single()
        assertEquals(device.id, prefs.getDeviceId())
        assertEquals(device.token, prefs.getDeviceToken())
        assertEquals("MTN", device.profiles.getJSONObject(0).getString("operatorId"))
        assertTrue(prefs.isPlatformOnboardingComplete())
        assertNotNull(prefs.getRefreshToken())
        val organization = organizations.getAll().first().single()
        assertEquals(prefs.getOrganizationId(), organization.uuid)
        assertEquals("BTQ", organization.organizationCode)
        assertEquals(Country.GHANA, organization.primaryCountry)
        val user = users.getAll().first().single()
        assertEquals("Awa Mensah", user.displayName)
        // The local user's station is the row whose uuid matches the stationId the server assigned
        // to the device.
        assertEquals(stations.getByUuid(device.stationId)!!.id, user.stationId)
        assertEquals(user.id, owners.getActiveOnce()!!.userId)
        assertEquals(AgentAccessPinStatus.CONFIGURED, pins.getStatus(user.id))
        assertTrue(accessPinSession.verified.value)
        assertEquals(DeviceLoginStep.READY, onboardingPrefs.getOnboardingStep())
        // Finishing onboarding enqueues an immediate heartbeat as unique work under this name.
        assertTrue(WorkManager.getInstance(context).getWorkInfosForUniqueWork("platform_heartbeat_immediate").get().isNotEmpty())
    }

    @Test
    fun returningAgentLogsInFromTheScreenThenUnlocksWithTheAccessPin() = runBlocking<Unit> {
        // The account exists on the server before the screen starts, so a correct login goes
        // straight to station selection without onboarding.
        server.createAccount("kofi@example.com", "pass-1", organizationName = "Kofi")
        val vm = newViewModel()
        // This test works through the composed screen, so clicks reach the view model via
        // DeviceLoginScreen's callbacks and not via direct calls.
        compose.setContent {
            DeviceLoginScreen(vm, CountryProfileRepositoryImpl(), onNavigateToDashboard = {}, onNavigateToSettings = {}, onNavigateToDeviceReplacement = {})
        }
        compose.onNodeWithText("J'ai déjà un compte").performClick()
        compose.onNode(hasText("E-mail") and hasSetTextAction()).performTextInput("kofi@example.com")
        compose.onNode(hasText("Mot de passe") and hasSetTextAction()).performTextInput("wrong")
        // Scrolling first brings the button into the laid-out viewport before the click is sent.
        compose.onNodeWithText("Se connecter").performScrollTo().performClick()
        // The error text is asserted on screen only after the view model has published it, because
        // the compose wait does not run the main looper.
        vm.await("login error") { it.loginError != null }
        compose.onNodeWithText("E-mail ou mot de passe incorrect.").assertExists()
        compose.onNode(hasText("Mot de passe") and hasSetTextAction()).performTextInput("pass-1")
        compose.onNodeWithText("Se connecter").performScrollTo().performClick()
        vm.awaitStep(DeviceLoginStep.STATION_SELECTION)

        // The agent already chose an access PIN on this device before.
        val user = users.getAll().first().single()
        // Writing a PIN directly makes this look like an agent who configured one earlier, so
        // registering the device routes to ACCESS_PIN_UNLOCK and not to security setup.
        ConfigureAgentAccessPinUseCase(pins)(null, user.id, "1357".toCharArray())
        compose.onNodeWithText("Enregistrer cet appareil").performScrollTo().performClick()
        vm.awaitStep(DeviceLoginStep.ACCESS_PIN_UNLOCK)
        compose.onNodeWithText("Déverrouiller").assertExists()
        // For a returning agent, onboarding already counts as complete at this point, before any
        // unlock.
        assertTrue(prefs.isPlatformOnboardingComplete())

        // Next start of the app: the owner unlocks without signing in again.
        val restarted = newViewModel()
        // A second view model over the same database and prefs opens directly on the unlock step.
        restarted.awaitStep(DeviceLoginStep.ACCESS_PIN_UNLOCK)
        restarted.onAccessPinSubmitted("0000".toCharArray())
        assertEquals("Code d'accès incorrect.", restarted.await("PIN error") { it.accessPinError != null }.accessPinError)
        // The correct PIN exits to the dashboard and sets the shared session's verified flag.
        restarted.onAccessPinSubmitted("1357".toCharArray())
        awaitExit(restarted, DeviceLoginViewModel.Exit.DASHBOARD)
        assertTrue(accessPinSession.verified.value)
    }

    @Test
    fun repeatedWrongPinsLockTheAccessPinUntilTheAccountIsRecovered() = runBlocking<Unit> {
        server.createAccount("ama@example.com", "pass-2", organizationName = "Ama")
        val vm = newViewModel()
        vm.awaitStep(DeviceLoginStep.WELCOME)
        vm.onStartLogin()
        vm.onLoginSubmitted("ama@example.com", "pass-2".toCharArray())
        vm.awaitStep(DeviceLoginStep.STATION_SELECTION)
        val user = users.getAll().first().single()
        ConfigureAgentAccessPinUseCase(pins)(null, user.id, "1111".toCharArray())
        vm.onStationConfirmed()
        vm.awaitStep(DeviceLoginStep.ACCESS_PIN_UNLOCK)

        // Each of four wrong PINs must add exactly one failed attempt; the wait reads the counter
        // from the repository, so a submission only follows once the previous one is recorded.
        repeat(4) { attempt ->
            vm.onAccessPinSubmitted("9999".toCharArray())
            vm.await("wrong PIN ${attempt + 1}") { s ->
                !s.isSubmittingAccessPin && runBlocking { pins.getLockoutState(user.id).failedAttempts } == attempt + 1
            }
        }
        // The fifth wrong PIN triggers the lockout: the state carries an end time and a "Trop de
        // tentatives" message, and no exit is emitted.
        vm.onAccessPinSubmitted("9999".toCharArray())
        val locked = vm.await("lockout") { it.accessPinLockedUntilMillis != null }
        assertTrue(locked.accessPinError!!.startsWith("Trop de tentatives"))
        assertTrue(exits.isEmpty())

        // Recovery runs through account credentials, then the emailed code, then a new PIN;
        // finishing it exits to the dashboard and resets the failed-attempt counter to zero.
        vm.onForgotAccessPin()
        vm.awaitStep(DeviceLoginStep.RECOVERY_IDENTITY)
        vm.onRecoveryIdentitySubmitted("ama@example.com", "pass-2".toCharArray())
        vm.awaitStep(DeviceLoginStep.RECOVERY_OTP)
        vm.onRecoveryCodeSubmitted(server.emailCodes.getValue("ama@example.com"))
        vm.awaitStep(DeviceLoginStep.RECOVERY_NEW_PIN)
        vm.onRecoveryPinSubmitted(null, "2222".toCharArray())
        awaitExit(vm, DeviceLoginViewModel.Exit.DASHBOARD)
        assertEquals(0, pins.getLockoutState(user.id).failedAttempts)
    }

    @Test
    fun passwordResetLetsTheAgentSignInWithTheNewPassword() = runBlocking<Unit> {
        server.createAccount("yao@example.com", "old-pass", organizationName = "Yao")
        val vm = newViewModel()
        vm.awaitStep(DeviceLoginStep.WELCOME)
        vm.onStartLogin()
        vm.onForgotPassword()
        // Requesting a reset makes the server store a code for the address, which is read back
        // below.
        vm.onPasswordResetRequested("yao@example.com")
        vm.awaitStep(DeviceLoginStep.PASSWORD_RESET_CONFIRM)
        vm.onPasswordResetConfirmed("000000", "new-pass".toCharArray())
        assertEquals("Code invalide ou expiré.", vm.await("reset error") { it.passwordResetConfirmError != null }.passwordResetConfirmError)
        vm.onPasswordResetConfirmed(server.emailCodes.getValue("yao@example.com"), "new-pass".toCharArray())
        // A successful reset returns to AUTHENTICATION in login mode with a success message for
        // the agent.
        val login = vm.awaitStep(DeviceLoginStep.AUTHENTICATION)
        assertTrue(login.isLoginMode)
        assertNotNull(login.passwordResetSuccessMessage)

        // The old password is refused and the new one accepted, proving the reset changed it on
        // the server.
        vm.onLoginSubmitted("yao@example.com", "old-pass".toCharArray())
        assertEquals("E-mail ou mot de passe incorrect.", vm.await("old password refused") { it.loginError != null }.loginError)
        vm.onLoginSubmitted("yao@example.com", "new-pass".toCharArray())
        vm.awaitStep(DeviceLoginStep.STATION_SELECTION)
    }
}
