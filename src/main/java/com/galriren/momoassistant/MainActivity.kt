/*
 * Builds the app's whole Compose interface from the application-wide dependency container. The
 * activity first starts collecting the USSD session state to switch the keep-screen-on window
 * flag. It then sets up one navigation controller, a version-policy view model, a session-gate
 * view model and the privacy-mode preference. A non-null blocked result replaces everything with a
 * blocking screen. Otherwise a column stacks an optional, dismissible soft-update banner above a
 * scaffold whose bottom bar appears only on bottom-nav routes, and whose body is the navigation
 * graph, fed every repository, use case and service it needs from the container.
 */
package com.galriren.momoassistant

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.galriren.momoassistant.core.components.TgaBottomNavBar
import com.galriren.momoassistant.core.components.bottomNavItems
import com.galriren.momoassistant.core.theme.TgaMomoTheme
import com.galriren.momoassistant.core.ussd.UssdProviderRegistry
import com.galriren.momoassistant.data.local.prefs.OnboardingStepPersister
import com.galriren.momoassistant.domain.repository.HeartbeatTrigger
import com.galriren.momoassistant.presentation.components.LocalPrivacyMode
import com.galriren.momoassistant.presentation.navigation.SessionGateViewModel
import com.galriren.momoassistant.presentation.navigation.SessionGateViewModelFactory
import com.galriren.momoassistant.presentation.navigation.TgaNavGraph
import com.galriren.momoassistant.presentation.navigation.VersionPolicyBlockedScreen
import com.galriren.momoassistant.presentation.navigation.VersionPolicySoftBanner
import com.galriren.momoassistant.presentation.navigation.VersionPolicyViewModel
import com.galriren.momoassistant.presentation.navigation.VersionPolicyViewModelFactory
import com.galriren.momoassistant.service.accessibility.UssdSessionState

/**
 * Holds no fields of its own, so all state lives in the container, in the activity-scoped view
 * models or in Compose state created inside setContent.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Runs again on each activity recreation. The view models obtained below survive that, because
     * viewModel() returns the instance already stored for this activity. The remembered Compose
     * state does not survive it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the window is already edge-to-edge when the first frame
        // draws. The Scaffold's inner padding applied to the navigation graph below is what keeps
        // screen content clear of the system bars.
        enableEdgeToEdge()

        // ── Dependency container ────────────────────────────────────────────
        val container = (application as TgaMomoApplication).container

        // States where the dialer is actively running and the screen must stay on.
        val transactionInProgressStates = setOf(
            UssdSessionState.WAITING_FOR_DIALOG,
            UssdSessionState.WAITING_FOR_SIM_SELECTION,
            UssdSessionState.WAITING_FOR_INPUT,
            UssdSessionState.WAITING_FOR_NETWORK_RESPONSE,
            UssdSessionState.WAITING_FOR_RESULT,
        )

        // Everything inside recomposes whenever one of the states collected below emits a new
        // value. The collector effect is keyed on Unit, so these recompositions never restart it.
        setContent {
            TgaMomoTheme {
                // Observe session state and keep the screen on during active transactions.
                LaunchedEffect(Unit) {
                    // collect suspends for as long as the effect lives, so each new session
                    // snapshot reaches the branch below until the composition is disposed with the
                    // activity.
                    container.ussdSessionManager.state.collect { snapshot ->
                        if (snapshot.state in transactionInProgressStates) {
                            // Adding the flag when it is already set changes nothing, so repeated
                            // emissions of waiting states, such as WAITING_FOR_INPUT followed by
                            // WAITING_FOR_NETWORK_RESPONSE, keep the screen on without side
                            // effects.
                            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        } else {
                            // Every state outside the five listed lands here, including the first
                            // emission when no session is running. The normal screen timeout
                            // therefore comes back as soon as a session leaves the waiting states.
                            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        }
                    }
                }
                // One controller is shared by the bottom bar and the navigation graph, so tapping
                // a bar item and navigating from a screen act on the same back stack.
                val navController = rememberNavController()
                // Re-reads the top back-stack entry each time navigation happens, which recomposes
                // the bottom bar's visibility check.
                val navBackStackEntry by navController.currentBackStackEntryAsState()
                // Null until the graph has placed its first destination. Null is never among the
                // bottom-nav routes, so the bar stays hidden on that first frame.
                val currentRoute = navBackStackEntry?.destination?.route

                // The factory is only used when no instance exists yet. Building a new factory
                // object on each recomposition therefore does not create a new view model.
                val versionPolicyVm: VersionPolicyViewModel = viewModel(
                    factory = VersionPolicyViewModelFactory(container.platformApiClient)
                )
                // Bound to a StateFlow, since collectAsState() is called without an initial value.
                // Any non-null value switches the whole UI to the blocked branch below.
                val blockedResult by versionPolicyVm.blocked.collectAsState()
                // A non-null value offers the soft banner; null hides it whatever the dismissed
                // flag says.
                val softWarningResult by versionPolicyVm.softWarning.collectAsState()
                // Held with remember rather than rememberSaveable, so it goes back to false when
                // the activity is recreated, and the banner shows again if a soft warning is still
                // present. The flag is not tied to a particular warning: once it is set, a later,
                // different soft warning stays hidden until then.
                var softWarningDismissed by remember { mutableStateOf(false) }

                // Built with the same two repositories that the navigation graph also receives, so
                // both read the same device-owner and access-PIN session data.
                val sessionGateVm: SessionGateViewModel = viewModel(
                    factory = SessionGateViewModelFactory(
                        deviceOwnerRepository = container.deviceOwnerRepository,
                        accessPinSessionRepository = container.accessPinSessionRepository
                    )
                )
                // One value drives two things: whether the dashboard item in the bottom bar is
                // enabled, and what the navigation graph receives as startSplash.
                val sessionValid by sessionGateVm.sessionValid.collectAsState()

                // Collected here once so that a change to the preference recomposes the provider
                // below. That pushes the new value to every screen without each one subscribing on
                // its own.
                val privacyModeEnabled by container.privacyModePrefs
                    .isEnabled
                    .collectAsState()

                // ── Hard version block: full-screen, no nav, no bottom bar ──────
                val blocked = blockedResult
                // Delegated state properties cannot be smart-cast, which is why the value was
                // first copied into the local blocked before this null check.
                if (blocked != null) {
                    // In this branch the navigation graph, bottom bar and privacy provider leave
                    // the composition. The keep-screen-on collector sits above the branch and
                    // keeps running.
                    VersionPolicyBlockedScreen(result = blocked)
                } else {
                    // Every descendant, including the banner, the bottom bar and all navigation
                    // destinations, reads the current privacy-mode value through LocalPrivacyMode.
                    // Any reader recomposes when the preference changes.
                    CompositionLocalProvider(LocalPrivacyMode provides privacyModeEnabled) {
                        // The column measures the banner first. The Scaffold's fillMaxSize then
                        // takes only the height left over, so the banner pushes the app content
                        // down instead of covering it.
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // ── Soft update prompt ────────────────────────────────────────
                            softWarningResult?.let { sw ->
                                if (!softWarningDismissed) {
                                    // Dismissing only sets the local flag; this code does not pass
                                    // the dismissal back to the version-policy view model.
                                    VersionPolicySoftBanner(
                                        result = sw,
                                        onDismiss = { softWarningDismissed = true }
                                    )
                                }
                            }

                            // Its bottom bar slot is re-evaluated on each route change, because
                            // currentRoute is state read inside that lambda.
                            Scaffold(
                                modifier = Modifier.fillMaxSize(),
                                bottomBar = {
                                    val bottomNavRoutes = bottomNavItems.map { it.route }
                                    if (currentRoute in bottomNavRoutes) {
                                        // Shown only when the current route is one of the
                                        // bottomNavItems routes, so pushed detail or flow screens
                                        // appear without the bar. With sessionValid false, the bar
                                        // still shows but its dashboard entry is disabled.
                                        TgaBottomNavBar(
                                            navController = navController,
                                            dashboardEnabled = sessionValid
                                        )
                                    }
                                }
                            ) { innerPadding ->
                                Box(modifier = Modifier.padding(innerPadding)) {
                                    // Passes the shared controller plus every dependency it needs
                                    // straight from the container. startSplash takes the
                                    // session-gate result. Three values are narrowed with as: the
                                    // provider registry, the onboarding preferences and the
                                    // heartbeat scheduler. In Kotlin, as throws a
                                    // ClassCastException at composition time if the container's
                                    // object is not of that type.
                                    TgaNavGraph(
                                        navController = navController,
                                        startSplash = sessionValid,
                                        contactRepository = container.contactRepository,
                                        transactionRepository = container.transactionRepository,
                                        pinVaultRepository = container.pinVaultRepository,
                                        biometricAuthenticator = container.biometricAuthenticator,
                                        configurePinUseCase = container.configurePinUseCase,
                                        ussdProviderRegistry = container.ussdProviderRegistry as UssdProviderRegistry,
                                        executeUssdTransactionUseCase = container.executeUssdTransactionUseCase,
                                        ussdSessionManager = container.ussdSessionManager,
                                        ussdDebugTrace = container.ussdDebugTrace,
                                        simInfoProvider = container.simInfoProvider,
                                        networkProfileRepository = container.networkProfileRepository,
                                        ussdFlowConfigRepository = container.ussdFlowConfigRepository,
                                        simNetworkAssociationRepository = container.simNetworkAssociationRepository,
                                        transactionSafetyPrefs = container.transactionSafetyPrefs,
                                        networkProfilePrefs = container.networkProfilePrefs,
                                        silentModePrefs = container.silentModePrefs,
                                        resolveSimCarrierKeywordUseCase = container.resolveSimCarrierKeywordUseCase,
                                        fundsReservationService = container.fundsReservationService,
                                        balanceEngine = container.balanceEngine,
                                        balanceSynchronizationService = container.balanceSynchronizationService,
                                        commissionEngine = container.commissionEngine,
                                        platformCommissionSyncUseCase = container.platformCommissionSyncUseCase,
                                        contactProfileHelper = container.contactProfileHelper,
                                        reconcilePendingTransactionsUseCase = container.reconcilePendingTransactionsUseCase,
                                        learnContactFromTransactionUseCase = container.learnContactFromTransactionUseCase,
                                        detectIncomingTransfersUseCase = container.detectIncomingTransfersUseCase,
                                        detectExternalTransactionsUseCase = container.detectExternalTransactionsUseCase,
                                        organizationRepository = container.organizationRepository,
                                        referenceGenerator = container.referenceGenerator,
                                        networkServiceStateProvider = container.networkServiceStateProvider,
                                        userRepository = container.userRepository,
                                        deviceOwnerRepository = container.deviceOwnerRepository,
                                        assignDeviceOwnerUseCase = container.assignDeviceOwnerUseCase,
                                        createUserUseCase = container.createUserUseCase,
                                        agentAccessPinRepository = container.agentAccessPinRepository,
                                        configureAgentAccessPinUseCase = container.configureAgentAccessPinUseCase,
                                        verifyAgentAccessPinUseCase = container.verifyAgentAccessPinUseCase,
                                        biometricSessionRepository = container.biometricSessionRepository,
                                        accessPinSessionRepository = container.accessPinSessionRepository,
                                        gatewayMigrationPrefs = container.gatewayMigrationPrefs,
                                        migrateToGatewayKeystoreUseCase = container.migrateToGatewayKeystoreUseCase,
                                        runtimeDeviceRepository = container.runtimeDeviceRepository,
                                        runtimeDevicePrefs = container.runtimeDevicePrefs,
                                        lastBalanceSnapshotPrefs = container.lastBalanceSnapshotPrefs,
                                        toolHistoryRepository = container.toolHistoryRepository,
                                        bootstrapOrchestrator = container.bootstrapOrchestrator,
                                        runtimeWebSocketClient = container.runtimeWebSocketClient,
                                        runtimeConfigService = container.runtimeConfigService,
                                        runtimeDiagnostics = container.runtimeDiagnostics,
                                        runtimeV2HeartbeatScheduler = container.runtimeV2HeartbeatScheduler,
                                        jobDispatcher = container.jobDispatcher,
                                        executionSessionManager = container.executionSessionManager,
                                        ussdExecutionEngine = container.ussdExecutionEngine,
                                        jobExecutionCoordinator = container.jobExecutionCoordinator,
                                        exportTransactionPdfUseCase = container.exportTransactionPdfUseCase,
                                        onboardingPrefs = container.onboardingPrefs as OnboardingStepPersister,
                                        stationRepository = container.stationRepository,
                                        completeOnboardingUseCase = container.completeOnboardingUseCase,
                                        countryProfileRepository = container.countryProfileRepository,
                                        getCurrentProfileUseCase = container.getCurrentProfileUseCase,
                                        deviceTrustService = container.deviceTrustService,
                                        privacyModePrefs = container.privacyModePrefs,
                                        activeWalletProfileRepository = container.activeWalletProfileRepository,
                                        activeWalletContext = container.activeWalletContext,
                                        getEligibleNetworkProfilesUseCase = container.getEligibleNetworkProfilesUseCase,
                                        simContextResolver = container.simContextResolver,
                                        ussdResponseParserRegistry = container.ussdResponseParserRegistry,
                                        confirmationParserRegistry = container.confirmationParserRegistry,
                                        platformApiClient = container.platformApiClient,
                                        platformSessionPrefs = container.platformSessionPrefs,
                                        platformSessionInvalidationSignal = container.platformSessionInvalidationSignal,
                                        sessionRehydrationService = container.sessionRehydrationService,
                                        heartbeatTrigger = container.heartbeatScheduler as HeartbeatTrigger,
                                        platformDeviceCode = container.platformDeviceCode,
                                        replacementRequestPersister = container.replacementRequestPersister,
                                        databaseBackupUseCase = container.databaseBackupUseCase,
                                        backupValidationUseCase = container.backupValidationUseCase,
                                        restoreDatabaseUseCase = container.restoreDatabaseUseCase,
                                        diagnosticTraceDao = container.diagnosticTraceDao,
                                        unifiedExportUseCase = container.unifiedExportUseCase,
                                        unifiedImportUseCase = container.unifiedImportUseCase
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
