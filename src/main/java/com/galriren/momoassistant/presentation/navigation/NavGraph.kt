/*
 * Builds the app's Compose navigation host. It maps each route to its screen and hands each screen
 * only the dependencies it uses, taken from the large set passed in. Control always starts at
 * Splash, which moves to DeviceLogin or Dashboard and removes itself from the back stack. Every
 * destination after DeviceLogin gets startSplash as sessionValid and the shared
 * onSessionInvalidated callback as onAuthenticationRequired, so any of them can return the user to
 * DeviceLogin with the back stack cleared. That same callback also runs on each emission of
 * platformSessionInvalidationSignal. Most destinations are factory calls that return content,
 * which is then invoked with the back stack entry (some also with the animated scope); a few are
 * direct composables or are wrapped in RequireActiveSession.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

import com.galriren.momoassistant.core.contact.ContactProfileHelper
import com.galriren.momoassistant.core.finance.balance.BalanceEngine
import com.galriren.momoassistant.core.finance.balance.BalanceSynchronizationService
import com.galriren.momoassistant.core.finance.commission.CommissionEngine
import com.galriren.momoassistant.core.finance.reservation.FundsReservationService
import com.galriren.momoassistant.core.network.NetworkServiceStateProvider
import com.galriren.momoassistant.core.security.BiometricAuthenticator
import com.galriren.momoassistant.core.security.trust.DeviceTrustService
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.core.ussd.ReferenceGenerator
import com.galriren.momoassistant.core.ussd.UssdDebugTrace
import com.galriren.momoassistant.core.ussd.UssdProviderRegistry
import com.galriren.momoassistant.data.local.prefs.LastBalanceSnapshotPrefs
import com.galriren.momoassistant.data.local.prefs.NetworkProfilePrefs
import com.galriren.momoassistant.data.local.prefs.OnboardingStepPersister
import com.galriren.momoassistant.data.local.prefs.PlatformSessionPrefs
import com.galriren.momoassistant.data.local.prefs.PrivacyModePrefs
import com.galriren.momoassistant.data.local.prefs.RuntimeDevicePrefs
import com.galriren.momoassistant.data.local.prefs.SilentModePrefs
import com.galriren.momoassistant.data.local.prefs.TransactionSafetyPrefs
import com.galriren.momoassistant.data.ussd.UssdResponseParserRegistry
import com.galriren.momoassistant.domain.repository.ActiveWalletProfileRepository
import com.galriren.momoassistant.domain.repository.ContactRepository
import com.galriren.momoassistant.domain.repository.CountryProfileRepository
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.HeartbeatTrigger
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.RuntimeDeviceRepository
import com.galriren.momoassistant.domain.repository.SimNetworkAssociationRepository
import com.galriren.momoassistant.domain.repository.StationRepository
import com.galriren.momoassistant.domain.repository.ToolHistoryRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.repository.UserRepository
import com.galriren.momoassistant.domain.repository.UssdFlowConfigRepository
import com.galriren.momoassistant.domain.repository.security.AccessPinSessionRepository
import com.galriren.momoassistant.domain.repository.security.AgentAccessPinRepository
import com.galriren.momoassistant.domain.repository.security.BiometricSessionRepository
import com.galriren.momoassistant.domain.repository.security.GatewayMigrationStore
import com.galriren.momoassistant.domain.repository.security.PinVaultRepository
import com.galriren.momoassistant.domain.usecase.AssignDeviceOwnerUseCase
import com.galriren.momoassistant.domain.usecase.CompleteOnboardingUseCase
import com.galriren.momoassistant.domain.usecase.CreateUserUseCase
import com.galriren.momoassistant.domain.usecase.DetectExternalTransactionsUseCase
import com.galriren.momoassistant.domain.usecase.DetectIncomingTransfersUseCase
import com.galriren.momoassistant.domain.usecase.ExecuteUssdTransactionUseCase
import com.galriren.momoassistant.domain.usecase.ExportTransactionPdfUseCase
import com.galriren.momoassistant.domain.usecase.GetCurrentProfileUseCase
import com.galriren.momoassistant.domain.usecase.LearnContactFromTransactionUseCase
import com.galriren.momoassistant.domain.usecase.PlatformCommissionSyncUseCase
import com.galriren.momoassistant.domain.usecase.ReconcilePendingTransactionsUseCase
import com.galriren.momoassistant.domain.usecase.ResolveSimCarrierKeywordUseCase
import com.galriren.momoassistant.domain.usecase.security.ConfigureAgentAccessPinUseCase
import com.galriren.momoassistant.domain.usecase.security.ConfigurePinUseCase
import com.galriren.momoassistant.domain.usecase.security.MigrateToGatewayKeystoreUseCase
import com.galriren.momoassistant.domain.usecase.security.VerifyAgentAccessPinUseCase
import com.galriren.momoassistant.domain.usecase.session.SessionRehydrationService
import com.galriren.momoassistant.runtime.platform.PlatformApiClient
import com.galriren.momoassistant.runtime.v2.BootstrapOrchestrator
import com.galriren.momoassistant.runtime.v2.JobDispatcher
import com.galriren.momoassistant.runtime.v2.JobExecutionCoordinator
import com.galriren.momoassistant.runtime.v2.RuntimeConfigService
import com.galriren.momoassistant.runtime.v2.RuntimeDiagnostics
import com.galriren.momoassistant.runtime.v2.RuntimeV2HeartbeatScheduler
import com.galriren.momoassistant.runtime.v2.RuntimeWebSocketClient
import com.galriren.momoassistant.runtime.v2.engine.ussd.UssdExecutionEngine
import com.galriren.momoassistant.runtime.v2.session.ExecutionSessionManager
import com.galriren.momoassistant.service.accessibility.UssdSessionManager

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Navigation graph. Connects all screens.
 */
@Composable
fun TgaNavGraph(
    navController: NavHostController,
    startSplash: Boolean?,
    contactRepository: ContactRepository,
    transactionRepository: TransactionRepository,
    pinVaultRepository: PinVaultRepository,
    biometricAuthenticator: BiometricAuthenticator,
    configurePinUseCase: ConfigurePinUseCase,
    ussdProviderRegistry: UssdProviderRegistry,
    executeUssdTransactionUseCase: ExecuteUssdTransactionUseCase,
    ussdSessionManager: UssdSessionManager,
    ussdDebugTrace: UssdDebugTrace,
    simInfoProvider: SimInfoProvider,
    networkProfileRepository: NetworkProfileRepository,
    ussdFlowConfigRepository: UssdFlowConfigRepository,
    simNetworkAssociationRepository: SimNetworkAssociationRepository,
    transactionSafetyPrefs: TransactionSafetyPrefs,
    networkProfilePrefs: NetworkProfilePrefs,
    silentModePrefs: SilentModePrefs,
    resolveSimCarrierKeywordUseCase: ResolveSimCarrierKeywordUseCase,
    fundsReservationService: FundsReservationService,
    balanceEngine: BalanceEngine,
    balanceSynchronizationService: BalanceSynchronizationService,
    commissionEngine: CommissionEngine,
    platformCommissionSyncUseCase: PlatformCommissionSyncUseCase,
    contactProfileHelper: ContactProfileHelper,
    reconcilePendingTransactionsUseCase: ReconcilePendingTransactionsUseCase,
    learnContactFromTransactionUseCase: LearnContactFromTransactionUseCase,
    detectIncomingTransfersUseCase: DetectIncomingTransfersUseCase,
    detectExternalTransactionsUseCase: DetectExternalTransactionsUseCase,
    organizationRepository: OrganizationRepository,
    referenceGenerator: ReferenceGenerator,
    networkServiceStateProvider: NetworkServiceStateProvider,
    userRepository: UserRepository,
    deviceOwnerRepository: DeviceOwnerRepository,
    assignDeviceOwnerUseCase: AssignDeviceOwnerUseCase,
    createUserUseCase: CreateUserUseCase,
    agentAccessPinRepository: AgentAccessPinRepository,
    configureAgentAccessPinUseCase: ConfigureAgentAccessPinUseCase,
    verifyAgentAccessPinUseCase: VerifyAgentAccessPinUseCase,
    biometricSessionRepository: BiometricSessionRepository,
    accessPinSessionRepository: AccessPinSessionRepository,
    gatewayMigrationPrefs: GatewayMigrationStore,
    migrateToGatewayKeystoreUseCase: MigrateToGatewayKeystoreUseCase,
    runtimeDeviceRepository: RuntimeDeviceRepository,
    runtimeDevicePrefs: RuntimeDevicePrefs,
    lastBalanceSnapshotPrefs: LastBalanceSnapshotPrefs,
    toolHistoryRepository: ToolHistoryRepository,
    bootstrapOrchestrator: BootstrapOrchestrator,
    runtimeWebSocketClient: RuntimeWebSocketClient,
    runtimeConfigService: RuntimeConfigService,
    runtimeDiagnostics: RuntimeDiagnostics,
    runtimeV2HeartbeatScheduler: RuntimeV2HeartbeatScheduler,
    jobDispatcher: JobDispatcher,
    executionSessionManager: ExecutionSessionManager,
    ussdExecutionEngine: UssdExecutionEngine,
    jobExecutionCoordinator: JobExecutionCoordinator,
    exportTransactionPdfUseCase: ExportTransactionPdfUseCase,
    onboardingPrefs: OnboardingStepPersister,
    stationRepository: StationRepository,
    completeOnboardingUseCase: CompleteOnboardingUseCase,
    countryProfileRepository: CountryProfileRepository,
    getCurrentProfileUseCase: GetCurrentProfileUseCase,
    deviceTrustService: DeviceTrustService,
    privacyModePrefs: PrivacyModePrefs,
    activeWalletProfileRepository: ActiveWalletProfileRepository,
    activeWalletContext: com.galriren.momoassistant.core.wallet.ActiveWalletContext,
    getEligibleNetworkProfilesUseCase: com.galriren.momoassistant.domain.usecase.GetEligibleNetworkProfilesUseCase,
    simContextResolver: com.galriren.momoassistant.data.sim.SimContextResolver,
    ussdResponseParserRegistry: UssdResponseParserRegistry,
    confirmationParserRegistry: com.galriren.momoassistant.data.ussd.ConfirmationParserRegistry,
    // Platform session — used for device-login, session bootstrapping, and invalidation
    platformApiClient: PlatformApiClient,
    platformSessionPrefs: PlatformSessionPrefs,
    platformSessionInvalidationSignal: MutableSharedFlow<Unit>,
    sessionRehydrationService: SessionRehydrationService,
    heartbeatTrigger: HeartbeatTrigger,
    platformDeviceCode: String,
    // Remaining screen dependencies
    replacementRequestPersister: com.galriren.momoassistant.data.local.prefs.ReplacementRequestPersister,
    databaseBackupUseCase: com.galriren.momoassistant.domain.usecase.backup.DatabaseBackupUseCase,
    backupValidationUseCase: com.galriren.momoassistant.domain.usecase.backup.BackupValidationUseCase,
    restoreDatabaseUseCase: com.galriren.momoassistant.domain.usecase.backup.RestoreDatabaseUseCase,
    diagnosticTraceDao: com.galriren.momoassistant.data.local.dao.DiagnosticTraceDao,
    unifiedExportUseCase: com.galriren.momoassistant.domain.usecase.exportimport.UnifiedExportUseCase,
    unifiedImportUseCase: com.galriren.momoassistant.domain.usecase.exportimport.UnifiedImportUseCase
) {
    // Global session invalidation: navigate to DeviceLogin when the platform
    // session expires or is revoked.
    val onSessionInvalidated: () -> Unit = {
        navController.navigate(Screen.DeviceLogin.createRoute(false)) {
            // Inclusive pop to the graph itself clears the whole back stack, whatever is on it.
            // Back from DeviceLogin then leaves the app rather than returning to a
            // screen that needs a session.
            popUpTo(navController.graph.id) { inclusive = true }
        }
    }
    // LaunchedEffect keyed on Unit starts once, when the graph enters composition, and
    // recomposition does not restart it. Its coroutine is cancelled when the graph leaves
    // composition, which also ends the collection below.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // A shared flow's collect does not return on its own. This coroutine therefore stays here
        // for the graph's lifetime and handles each emission in turn. Several emissions in a row
        // cause one navigation each, and each one clears the stack again.
        platformSessionInvalidationSignal.collect {
            // The warning is logged before navigating, so logcat shows why the user was moved to
            // DeviceLogin.
            android.util.Log.w("NavGraph", "Platform session invalidated — navigating to DeviceLogin")
            onSessionInvalidated()
        }
    }

    // The start destination is always Splash, whatever startSplash holds. The flag is only passed
    // on as sessionValid, and Splash decides where to go next.
    NavHost(
        navController = navController,
        startDestination = Screen.Splash.route
    ) {
        // ── Entry ────────────────────────────────
        composable(Screen.Splash.route) {
            // SplashEntryScreen receives startSplash and two callbacks and decides which callback
            // to call. Both navigations below pop Splash inclusively, so Splash never stays on the
            // stack once it has routed.
            SplashEntryScreen(
                sessionValid = startSplash,
                onNavigateToDeviceLogin = {
                    navController.navigate(Screen.DeviceLogin.createRoute(false)) {
                        // The inclusive pop of Splash leaves DeviceLogin alone on the stack, so
                        // Back from DeviceLogin exits instead of showing the splash again.
                        popUpTo(Screen.Splash.route) { inclusive = true }
                    }
                },
                onNavigateToDashboard = {
                    navController.navigate(Screen.Dashboard.route) {
                        // The same inclusive pop on the way to Dashboard makes Dashboard the
                        // bottom of the stack, so Back from Dashboard leaves the app.
                        popUpTo(Screen.Splash.route) { inclusive = true }
                    }
                }
            )
        }

        // DeviceLogin declares one argument, forceShow. Both navigations in this file that reach
        // it build the route with createRoute(false).
        composable(
            route = Screen.DeviceLogin.route,
            arguments = listOf(
                androidx.navigation.navArgument("forceShow") {
                    // Navigation's BoolType does not accept null, so the argument always resolves
                    // to a real true or false.
                    type = androidx.navigation.NavType.BoolType
                    // The default makes the argument optional: a route that omits forceShow
                    // resolves to false.
                    defaultValue = false
                }
            )
        ) { backStackEntry ->
            DeviceLoginDestination(
                organizationRepository = organizationRepository,
                userRepository = userRepository,
                deviceOwnerRepository = deviceOwnerRepository,
                assignDeviceOwnerUseCase = assignDeviceOwnerUseCase,
                createUserUseCase = createUserUseCase,
                completeOnboardingUseCase = completeOnboardingUseCase,
                agentAccessPinRepository = agentAccessPinRepository,
                configureAgentAccessPinUseCase = configureAgentAccessPinUseCase,
                verifyAgentAccessPinUseCase = verifyAgentAccessPinUseCase,
                biometricSessionRepository = biometricSessionRepository,
                accessPinSessionRepository = accessPinSessionRepository,
                onboardingPrefs = onboardingPrefs,
                stationRepository = stationRepository,
                simInfoProvider = simInfoProvider,
                platformApiClient = platformApiClient,
                platformSessionPrefs = platformSessionPrefs,
                sessionRehydrationService = sessionRehydrationService,
                heartbeatTrigger = heartbeatTrigger,
                platformDeviceCode = platformDeviceCode,
                platformSessionInvalidationSignal = platformSessionInvalidationSignal,
                countryProfileRepository = countryProfileRepository,
                navController = navController
            )(backStackEntry)
        }

        // The Dashboard is reached from Splash. It is the only destination that also gets the
        // gateway migration store and use case.
        composable(Screen.Dashboard.route) {
            // DashboardRouteContent(...) returns content that is invoked at once with this, the
            // composable lambda's animated content scope, and it, the NavBackStackEntry. Most
            // destinations below use this same two-step call shape.
            DashboardRouteContent(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                transactionRepository = transactionRepository,
                activeWalletProfileRepository = activeWalletProfileRepository,
                activeWalletContext = activeWalletContext,
                simInfoProvider = simInfoProvider,
                deviceOwnerRepository = deviceOwnerRepository,
                userRepository = userRepository,
                gatewayMigrationPrefs = gatewayMigrationPrefs,
                migrateToGatewayKeystoreUseCase = migrateToGatewayKeystoreUseCase,
                deviceTrustService = deviceTrustService,
                privacyModePrefs = privacyModePrefs,
                balanceSynchronizationService = balanceSynchronizationService,
                navController = navController
            )(this, it)
        }

        // Device trust detail takes deviceTrustService, the same instance Dashboard receives, so
        // both screens read one trust service.
        composable(Screen.DeviceTrustDetail.route) {
            // Only the session inputs, the trust service and navController are passed. Any other
            // data this screen shows must come through deviceTrustService.
            DeviceTrustRouteContent(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                deviceTrustService = deviceTrustService,
                navController = navController
            )(this, it)
        }

        // Agent Tools
        composable(Screen.AgentTools.route) {
            // Agent tools gets toolHistoryRepository, which no other destination here receives,
            // together with the session inputs and navController.
            AgentToolsRouteContent(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                toolHistoryRepository = toolHistoryRepository,
                navController = navController
            )(this, it)
        }

        // ── MAIN TABS ────────────────────────────
        composable(Screen.Contacts.route) {
            // ContactsRouteContent is called directly as a composable, with no scope or back stack
            // entry and no navController. It therefore cannot read route arguments or navigate
            // through this controller.
            ContactsRouteContent(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                contactRepository = contactRepository,
                transactionRepository = transactionRepository
            )
        }

        // History is a main tab like Contacts and also shares transactionRepository with it.
        composable(Screen.History.route) {
            // Also called directly, but it gets navController and the PDF export use case in
            // addition to the transaction repository.
            HistoryRouteContent(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                transactionRepository = transactionRepository,
                exportTransactionPdfUseCase = exportTransactionPdfUseCase,
                navController = navController
            )
        }

        // The Settings root is a direct composable call, like Contacts and History, rather than a
        // factory call with scope and entry.
        composable(Screen.Settings.route) {
            // It shares platformApiClient, platformSessionPrefs, deviceOwnerRepository,
            // onboardingPrefs and getCurrentProfileUseCase with the Account sub-screen. A change
            // to how those objects are built affects both screens.
            SessionGatedSettingsContent(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                platformApiClient = platformApiClient,
                platformSessionPrefs = platformSessionPrefs,
                deviceOwnerRepository = deviceOwnerRepository,
                onboardingPrefs = onboardingPrefs,
                navController = navController,
                getCurrentProfileUseCase = getCurrentProfileUseCase,
                contactProfileHelper = contactProfileHelper,
                transactionRepository = transactionRepository,
                biometricAuthenticator = biometricAuthenticator
            )
        }

        // ── SETTINGS SUB-SCREENS ─────────────────
        composable(Screen.SettingsAccount.route) {
            // Account receives the same session and profile set as the Settings root, but without
            // the contact helper, transaction repository or biometric authenticator.
            AccountDestination(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                platformApiClient = platformApiClient,
                platformSessionPrefs = platformSessionPrefs,
                deviceOwnerRepository = deviceOwnerRepository,
                onboardingPrefs = onboardingPrefs,
                navController = navController,
                getCurrentProfileUseCase = getCurrentProfileUseCase
            )(this, it)
        }

        // Security sits under Settings and is the only destination here that receives
        // pinVaultRepository.
        composable(Screen.SettingsSecurity.route) {
            // Security and PinSetup both receive activeWalletProfileRepository, and Security also
            // gets the biometric authenticator that the Settings root uses.
            SecurityDestination(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                pinVaultRepository = pinVaultRepository,
                activeWalletProfileRepository = activeWalletProfileRepository,
                biometricAuthenticator = biometricAuthenticator,
                navController = navController
            )(this, it)
        }

        // Preferences edits silent and privacy mode settings through the prefs objects passed
        // here.
        composable(Screen.SettingsPreferences.route) {
            // privacyModePrefs is the same object handed to Dashboard, and silentModePrefs is the
            // one handed to the transaction form. Whatever this screen stores is read through
            // those shared instances.
            PreferencesDestination(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                navController = navController,
                silentModePrefs = silentModePrefs,
                privacyModePrefs = privacyModePrefs
            )(this, it)
        }

        // The Networks and SIM settings entry point.
        composable(Screen.SettingsNetworksSim.route) {
            // It receives only the session inputs and navController, so any data it shows is not
            // supplied by this graph.
            NetworksAndSimDestination(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                navController = navController
            )(this, it)
        }

        // Support and advanced settings.
        composable(Screen.SettingsSupport.route) {
            // jobExecutionCoordinator is the same instance passed to the Runtime screen, so both
            // screens work on one coordinator.
            SupportAdvancedDestination(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                jobExecutionCoordinator = jobExecutionCoordinator,
                navController = navController
            )(this, it)
        }

        // Agent audit route.
        composable(Screen.AgentAudit.route) {
            // It reads the transaction, user and organization repositories, and all three are the
            // instances shared with the other screens here.
            AgentAuditDestination(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                transactionRepository = transactionRepository,
                userRepository = userRepository,
                organizationRepository = organizationRepository,
                navController = navController
            )(this, it)
        }

        // The Runtime screen gets the runtime group: device repository and prefs, bootstrap,
        // websocket, config, heartbeat, dispatcher, session manager, USSD engine and coordinator.
        composable(Screen.Runtime.route) {
            // platformDeviceCode here is the same string given to DeviceLogin and
            // DeviceReplacement. The network profile repository and USSD provider registry are
            // also shared with the transaction form.
            RuntimeRouteContent(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                runtimeDeviceRepository = runtimeDeviceRepository,
                runtimeDevicePrefs = runtimeDevicePrefs,
                lastBalanceSnapshotPrefs = lastBalanceSnapshotPrefs,
                bootstrapOrchestrator = bootstrapOrchestrator,
                runtimeWebSocketClient = runtimeWebSocketClient,
                runtimeConfigService = runtimeConfigService,
                runtimeV2HeartbeatScheduler = runtimeV2HeartbeatScheduler,
                jobDispatcher = jobDispatcher,
                executionSessionManager = executionSessionManager,
                ussdExecutionEngine = ussdExecutionEngine,
                networkProfileRepository = networkProfileRepository,
                ussdProviderRegistry = ussdProviderRegistry,
                jobExecutionCoordinator = jobExecutionCoordinator,
                platformDeviceCode = platformDeviceCode,
                navController = navController
            )(this, it)
        }

        // Device replacement route.
        composable(Screen.DeviceReplacement.route) {
            // It pairs the platform client and session prefs with replacementRequestPersister. It
            // also uses heartbeatTrigger and platformDeviceCode, the same values DeviceLogin
            // receives.
            DeviceReplacementRouteContent(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                platformApiClient = platformApiClient,
                platformSessionPrefs = platformSessionPrefs,
                replacementRequestPersister = replacementRequestPersister,
                simInfoProvider = simInfoProvider,
                heartbeatTrigger = heartbeatTrigger,
                platformDeviceCode = platformDeviceCode,
                navController = navController
            )(this, it)
        }

        // Diagnostic traces reads diagnosticTraceDao, which is passed to no other destination.
        composable(Screen.DiagnosticTraces.route) {
            // with() makes the route object the receiver, so its Content member can be called.
            // Content is passed the back stack entry, while the composable lambda's scope stays in
            // reach as an outer receiver.
            with(DiagnosticTracesRoute(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                diagnosticTraceDao = diagnosticTraceDao,
                navController = navController
            )) { Content(it) }
        }

        // Station management uses the same with(...) { Content(it) } shape as the diagnostic
        // traces route.
        composable(Screen.StationManagement.route) {
            // It combines stationRepository, which is shared with DeviceLogin, with the
            // organization, device owner and user repositories.
            with(StationManagementRoute(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                stationRepository = stationRepository,
                organizationRepository = organizationRepository,
                deviceOwnerRepository = deviceOwnerRepository,
                userRepository = userRepository,
                navController = navController
            )) { Content(it) }
        }

        // Member management uses the same with(...) { Content(it) } shape.
        composable(Screen.MemberManagement.route) {
            // It receives only the platform client and session prefs, so its data comes through
            // the platform API and no local repository is passed.
            with(MemberManagementRoute(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                platformApiClient = platformApiClient,
                platformSessionPrefs = platformSessionPrefs,
                navController = navController
            )) { Content(it) }
        }

        // Runtime diagnostics route.
        composable(Screen.RuntimeDiagnostics.route) {
            // A direct composable call that gets runtimeDiagnostics, an object no other
            // destination here receives.
            RuntimeDiagnosticsRouteContent(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                runtimeDiagnostics = runtimeDiagnostics,
                navController = navController
            )
        }

        // The About route.
        composable(Screen.About.route) {
            // It receives only the session inputs and navController.
            AboutRouteContent(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                navController = navController
            )
        }

        // The Device health route.
        composable(Screen.DeviceHealth.route) {
            // Like About, it is a direct call with only the session inputs and navController.
            DeviceHealthRouteContent(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                navController = navController
            )
        }

        // The Backup and restore route.
        composable(Screen.BackupRestore.route) {
            // RequireActiveSession takes startSplash and the invalidation callback as positional
            // arguments and wraps the content lambda, so BackupRestoreScreenContent itself gets no
            // session values. The same five backup and export use cases also go to
            // ImportDestination below.
            RequireActiveSession(startSplash, onSessionInvalidated) { BackupRestoreScreenContent(
                databaseBackupUseCase = databaseBackupUseCase,
                backupValidationUseCase = backupValidationUseCase,
                restoreDatabaseUseCase = restoreDatabaseUseCase,
                unifiedExportUseCase = unifiedExportUseCase,
                unifiedImportUseCase = unifiedImportUseCase,
                navController = navController
            ) }
        }

        // Multi-SIM + Network Profiles + USSD Flow routes
        // SIM management gets simContextResolver in addition to the SIM and network
        // repositories. It is the only destination here besides none other that receives it.
        SimManagementDestination(
            sessionValid = startSplash,
            onAuthenticationRequired = onSessionInvalidated,
            simInfoProvider = simInfoProvider,
            networkProfileRepository = networkProfileRepository,
            simNetworkAssociationRepository = simNetworkAssociationRepository,
            simContextResolver = simContextResolver,
            navController = navController
        )
        // Like SimManagementDestination above and ImportDestination below, this is called directly
        // in the graph builder instead of inside composable(...), so any routes it serves are
        // registered by its own code. transactionSafetyPrefs is the instance the transaction form
        // also reads.
        NetworkProfilesDestination(
            sessionValid = startSplash,
            onAuthenticationRequired = onSessionInvalidated,
            networkProfileRepository = networkProfileRepository,
            networkProfilePrefs = networkProfilePrefs,
            navController = navController,
            transactionSafetyPrefs = transactionSafetyPrefs
        )
        // The USSD flows list.
        composable(Screen.UssdFlows.route) {
            // Here the returned content is invoked with only the back stack entry and not the
            // animated scope, unlike the editor route below.
            UssdFlowsDestination(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                networkProfileRepository = networkProfileRepository,
                ussdFlowConfigRepository = ussdFlowConfigRepository,
                navController = navController
            )(it)
        }
        // Neither editor argument has a default, so a route to this screen must carry both a
        // network profile id and a transaction type.
        composable(
            route = Screen.UssdFlowEditor.route,
            arguments = listOf(
                androidx.navigation.navArgument("networkProfileId") {
                    // LongType does not accept null, so the profile id always arrives as a
                    // concrete number.
                    type = androidx.navigation.NavType.LongType
                },
                androidx.navigation.navArgument("transactionType") {
                    // The transaction type travels as plain text, and the editor receives it as a
                    // string.
                    type = androidx.navigation.NavType.StringType
                }
            )
        ) {
            // The editor also gets ussdProviderRegistry, which the flows list does not.
            UssdFlowEditorDestination(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                networkProfileRepository = networkProfileRepository,
                ussdFlowConfigRepository = ussdFlowConfigRepository,
                ussdProviderRegistry = ussdProviderRegistry,
                navController = navController
            )(this, it)
        }

        // ── PIN & Security ─────────────────────
        composable(Screen.PinSetup.route) {
            // PinSetup receives configurePinUseCase, which no other destination here receives,
            // along with the active wallet profile repository it shares with Security.
            PinSetupDestination(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                configurePinUseCase = configurePinUseCase,
                activeWalletProfileRepository = activeWalletProfileRepository,
                navController = navController
            )(this, it)
        }

        // Change Access PIN
        composable(Screen.ChangeAccessPin.route) {
            // It receives both the verify and the configure use cases for the agent access PIN,
            // plus deviceOwnerRepository. The same two use cases are also handed to DeviceLogin.
            RequireActiveSessionContent(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                verifyAgentAccessPinUseCase = verifyAgentAccessPinUseCase,
                configureAgentAccessPinUseCase = configureAgentAccessPinUseCase,
                deviceOwnerRepository = deviceOwnerRepository,
                navController = navController
            )
        }

        // ── TRANSACTION FORMS ─────────────────
        composable(
            route = Screen.TransactionForm.route,
            arguments = listOf(
                androidx.navigation.navArgument("transactionType") {
                    // The transaction type is required because it has no default, so a route to
                    // the form must name it.
                    type = androidx.navigation.NavType.StringType
                },
                androidx.navigation.navArgument("repeatFromId") {
                    // NavType.LongType does not accept null, so an omitted id has to be shown
                    // through a default value.
                    type = androidx.navigation.NavType.LongType
                    // A route without repeatFromId therefore reaches the form with -1.
                    defaultValue = -1L
                },
                androidx.navigation.navArgument("seedAmount") {
                    // NavType.FloatType does not accept null either, so an omitted amount is also
                    // shown through a default.
                    type = androidx.navigation.NavType.FloatType
                    // A route without seedAmount therefore reaches the form with -1.
                    defaultValue = -1f
                }
            )
        ) {
            // The transaction form gets the widest set of dependencies: USSD execution and
            // session, balance, commission, reservation, reconciliation, contact learning,
            // parsers, reference generation and network state. Any object it shares with other
            // screens, such as ussdSessionManager or balanceSynchronizationService, is the same
            // instance on both sides.
            AuthenticatedRouteContent(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                ussdProviderRegistry = ussdProviderRegistry,
                executeUssdTransactionUseCase = executeUssdTransactionUseCase,
                transactionRepository = transactionRepository,
                contactRepository = contactRepository,
                getEligibleNetworkProfilesUseCase = getEligibleNetworkProfilesUseCase,
                activeWalletContext = activeWalletContext,
                networkProfilePrefs = networkProfilePrefs,
                transactionSafetyPrefs = transactionSafetyPrefs,
                silentModePrefs = silentModePrefs,
                ussdSessionManager = ussdSessionManager,
                ussdDebugTrace = ussdDebugTrace,
                resolveSimCarrierKeywordUseCase = resolveSimCarrierKeywordUseCase,
                fundsReservationService = fundsReservationService,
                balanceEngine = balanceEngine,
                balanceSynchronizationService = balanceSynchronizationService,
                commissionEngine = commissionEngine,
                platformCommissionSyncUseCase = platformCommissionSyncUseCase,
                reconcilePendingTransactionsUseCase = reconcilePendingTransactionsUseCase,
                learnContactFromTransactionUseCase = learnContactFromTransactionUseCase,
                ussdResponseParserRegistry = ussdResponseParserRegistry,
                confirmationParserRegistry = confirmationParserRegistry,
                deviceOwnerRepository = deviceOwnerRepository,
                organizationRepository = organizationRepository,
                referenceGenerator = referenceGenerator,
                networkServiceStateProvider = networkServiceStateProvider,
                navController = navController
            )(this, it)
        }

        // Contacts picker
        composable(
            route = Screen.ContactPicker.route,
            arguments = listOf(
                androidx.navigation.navArgument("country") { type = androidx.navigation.NavType.StringType },
                androidx.navigation.navArgument("operator") { type = androidx.navigation.NavType.StringType },
                androidx.navigation.navArgument("types") { type = androidx.navigation.NavType.StringType }
            )
        ) {
            // The contact picker's three string arguments have no defaults, so country, operator
            // and types must all be present in the route.
            ContactPickerRouteContent(
                sessionValid = startSplash,
                onAuthenticationRequired = onSessionInvalidated,
                contactRepository = contactRepository,
                transactionRepository = transactionRepository,
                navController = navController
            )(this, it)
        }

        // Backup / configuration import
        ImportDestination(
            sessionValid = startSplash,
            onAuthenticationRequired = onSessionInvalidated,
            databaseBackupUseCase = databaseBackupUseCase,
            backupValidationUseCase = backupValidationUseCase,
            restoreDatabaseUseCase = restoreDatabaseUseCase,
            unifiedExportUseCase = unifiedExportUseCase,
            unifiedImportUseCase = unifiedImportUseCase,
            navController = navController
        )

        // Settings destinations with their own view models: organizations, users, USSD debug.
        composable(Screen.Organizations.route) {
            // It wraps the screen in RequireActiveSession with the same two session values that
            // the factory-style destinations receive as named parameters.
            RequireActiveSession(startSplash, onSessionInvalidated) {
                // Inside a NavHost composable, viewModel() is scoped to this back stack entry. The
                // view model therefore survives recomposition and is cleared when the entry is
                // popped, and the factory is only used when no view model exists yet.
                com.galriren.momoassistant.presentation.organizations.OrganizationsScreen(
                    viewModel = androidx.lifecycle.viewmodel.compose.viewModel(
                        factory = com.galriren.momoassistant.presentation.organizations.OrganizationsViewModelFactory(
                            organizationRepository, deviceOwnerRepository
                        )
                    ),
                    onBack = { navController.popBackStack() }
                )
            }
        }
        // The Users route is gated the same way as Organizations.
        composable(Screen.Users.route) {
            // The content runs only inside RequireActiveSession, the same as for the other wrapped
            // destinations.
            RequireActiveSession(startSplash, onSessionInvalidated) {
                // The factory takes its repositories and createUserUseCase positionally, and the
                // order must match the factory's constructor. viewModel() is scoped to this entry,
                // as on the Organizations route.
                com.galriren.momoassistant.presentation.users.UsersScreen(
                    viewModel = androidx.lifecycle.viewmodel.compose.viewModel(
                        factory = com.galriren.momoassistant.presentation.users.UsersViewModelFactory(
                            userRepository, organizationRepository, createUserUseCase, deviceOwnerRepository
                        )
                    ),
                    onBack = { navController.popBackStack() }
                )
            }
        }
        // The USSD debug route is session gated like the two routes above.
        composable(Screen.UssdDebug.route) {
            // There is no view model here, and the screen receives its collaborators directly.
            RequireActiveSession(startSplash, onSessionInvalidated) {
                // It gets the same ussdSessionManager and ussdDebugTrace instances that the
                // transaction form uses, so it works on that shared USSD state. Back pops the
                // stack.
                com.galriren.momoassistant.presentation.debug.UssdDebugScreen(
                    sessionManager = ussdSessionManager,
                    debugTrace = ussdDebugTrace,
                    onBack = { navController.popBackStack() }
                )
            }
        }
    }
}
