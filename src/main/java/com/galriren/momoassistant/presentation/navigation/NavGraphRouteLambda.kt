/*
 * Bundles a large set of repositories, use cases, preference stores, runtime services and
 * callbacks into one object that acts as a function taking a NavGraphBuilder. The constructor only
 * captures each dependency as a read-only property. Nothing else happens until the object is
 * invoked. Invoking it passes every captured value, unchanged and in declaration order, to
 * navGraphRoutes, together with the builder it receives. Because the type is (NavGraphBuilder) ->
 * Unit, Kotlin also accepts an instance wherever a NavGraphBuilder.() -> Unit is expected, so it
 * can be handed directly to a graph-building API. The class keeps no mutable state of its own.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.navigation.NavGraphBuilder

import com.galriren.momoassistant.core.contact.ContactProfileHelper
import com.galriren.momoassistant.core.finance.balance.BalanceSynchronizationService
import com.galriren.momoassistant.core.security.BiometricAuthenticator
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.core.wallet.ActiveWalletContext
import com.galriren.momoassistant.data.local.prefs.LastBalanceSnapshotPrefs
import com.galriren.momoassistant.data.local.prefs.PlatformSessionPrefs
import com.galriren.momoassistant.data.local.prefs.PrivacyModePrefs
import com.galriren.momoassistant.data.local.prefs.RuntimeDevicePrefs
import com.galriren.momoassistant.data.local.prefs.SilentModePrefs
import com.galriren.momoassistant.domain.repository.ActiveWalletProfileRepository
import com.galriren.momoassistant.domain.repository.CountryProfileRepository
import com.galriren.momoassistant.domain.repository.HeartbeatTrigger
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.RuntimeDeviceRepository
import com.galriren.momoassistant.domain.repository.StationRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.repository.UserRepository
import com.galriren.momoassistant.domain.repository.security.PinVaultRepository
import com.galriren.momoassistant.domain.usecase.AssignDeviceOwnerUseCase
import com.galriren.momoassistant.domain.usecase.CompleteOnboardingUseCase
import com.galriren.momoassistant.domain.usecase.CreateUserUseCase
import com.galriren.momoassistant.domain.usecase.ExportTransactionPdfUseCase
import com.galriren.momoassistant.domain.usecase.GetCurrentProfileUseCase
import com.galriren.momoassistant.domain.usecase.session.SessionRehydrationService
import com.galriren.momoassistant.runtime.platform.PlatformApiClient
import com.galriren.momoassistant.runtime.v2.BootstrapOrchestrator
import com.galriren.momoassistant.runtime.v2.JobDispatcher
import com.galriren.momoassistant.runtime.v2.JobExecutionCoordinator
import com.galriren.momoassistant.runtime.v2.RuntimeConfigService
import com.galriren.momoassistant.runtime.v2.RuntimeV2HeartbeatScheduler
import com.galriren.momoassistant.runtime.v2.RuntimeWebSocketClient
import com.galriren.momoassistant.runtime.v2.engine.ussd.UssdExecutionEngine
import com.galriren.momoassistant.runtime.v2.session.ExecutionSessionManager

import kotlinx.coroutines.flow.MutableSharedFlow

// Graph builder lambda that registers the navigation routes on a NavGraphBuilder
// using the captured dependencies.
class NavGraphRouteLambda(
    val navController: androidx.navigation.NavHostController,
    val organizationRepository: OrganizationRepository,
    val userRepository: UserRepository,
    val deviceOwnerRepository: com.galriren.momoassistant.domain.repository.DeviceOwnerRepository,
    val assignDeviceOwnerUseCase: AssignDeviceOwnerUseCase,
    val createUserUseCase: CreateUserUseCase,
    val completeOnboardingUseCase: CompleteOnboardingUseCase,
    val agentAccessPinRepository: com.galriren.momoassistant.domain.repository.security.AgentAccessPinRepository,
    val configureAgentAccessPinUseCase: com.galriren.momoassistant.domain.usecase.security.ConfigureAgentAccessPinUseCase,
    val verifyAgentAccessPinUseCase: com.galriren.momoassistant.domain.usecase.security.VerifyAgentAccessPinUseCase,
    val biometricSessionRepository: com.galriren.momoassistant.domain.repository.security.BiometricSessionRepository,
    val accessPinSessionRepository: com.galriren.momoassistant.domain.repository.security.AccessPinSessionRepository,
    val onboardingStepPersister: com.galriren.momoassistant.data.local.prefs.OnboardingStepPersister,
    val stationRepository: StationRepository,
    val simInfoProvider: SimInfoProvider,
    val platformApiClient: PlatformApiClient,
    val platformSessionPrefs: PlatformSessionPrefs,
    val sessionRehydrationService: SessionRehydrationService,
    val heartbeatTrigger: HeartbeatTrigger,
    val heartbeatIntervalOverride: String,
    val pinningChanges: MutableSharedFlow<com.galriren.momoassistant.core.security.tls.PinningChangedEvent>,
    val countryProfileRepository: CountryProfileRepository,
    val apiGatewayDebugBuild: Boolean?,
    val onClearCache: () -> Unit,
    val transactionRepository: TransactionRepository,
    val activeWalletProfileRepository: ActiveWalletProfileRepository,
    val activeWalletContext: ActiveWalletContext,
    val gatewayMigrationStore: com.galriren.momoassistant.domain.repository.security.GatewayMigrationStore,
    val migrateToGatewayKeystoreUseCase: com.galriren.momoassistant.domain.usecase.security.MigrateToGatewayKeystoreUseCase,
    val deviceTrustService: com.galriren.momoassistant.core.security.trust.DeviceTrustService,
    val privacyModePrefs: PrivacyModePrefs,
    val balanceSynchronizationService: BalanceSynchronizationService,
    val toolHistoryRepository: com.galriren.momoassistant.domain.repository.ToolHistoryRepository,
    val contactRepository: com.galriren.momoassistant.domain.repository.ContactRepository,
    val exportTransactionPdfUseCase: ExportTransactionPdfUseCase,
    val getCurrentProfileUseCase: GetCurrentProfileUseCase,
    val contactProfileHelper: ContactProfileHelper,
    val biometricAuthenticator: BiometricAuthenticator,
    val pinVaultRepository: PinVaultRepository,
    val silentModePrefs: SilentModePrefs,
    // ── Runtime V2 ────────────────────────────────────────────────────────
    val jobExecutionCoordinator: JobExecutionCoordinator,
    val runtimeDeviceRepository: RuntimeDeviceRepository,
    val runtimeDevicePrefs: RuntimeDevicePrefs,
    val lastBalanceSnapshotPrefs: LastBalanceSnapshotPrefs,
    val bootstrapOrchestrator: BootstrapOrchestrator,
    val runtimeWebSocketClient: RuntimeWebSocketClient,
    val runtimeConfigService: RuntimeConfigService,
    val runtimeV2HeartbeatScheduler: RuntimeV2HeartbeatScheduler,
    val jobDispatcher: JobDispatcher,
    val executionSessionManager: ExecutionSessionManager,
    val ussdExecutionEngine: UssdExecutionEngine,
    val networkProfileRepository:
        com.galriren.momoassistant.domain.repository.NetworkProfileRepository,
    val ussdProviderRegistry:
        com.galriren.momoassistant.core.ussd.UssdProviderRegistry,
    val replacementRequestPersister:
        com.galriren.momoassistant.data.local.prefs.ReplacementRequestPersister,
    val diagnosticTraceDao:
        com.galriren.momoassistant.data.local.dao.DiagnosticTraceDao,
    val runtimeDiagnostics:
        com.galriren.momoassistant.runtime.v2.RuntimeDiagnostics,
    val databaseBackupUseCase:
        com.galriren.momoassistant.domain.usecase.backup.DatabaseBackupUseCase,
    val backupValidationUseCase:
        com.galriren.momoassistant.domain.usecase.backup.BackupValidationUseCase,
    val restoreDatabaseUseCase:
        com.galriren.momoassistant.domain.usecase.backup.RestoreDatabaseUseCase,
    val unifiedExportUseCase:
        com.galriren.momoassistant.domain.usecase.exportimport.UnifiedExportUseCase,
    val unifiedImportUseCase:
        com.galriren.momoassistant.domain.usecase.exportimport.UnifiedImportUseCase,
    val ussdSessionManager:
        com.galriren.momoassistant.service.accessibility.UssdSessionManager,
    val ussdDebugTrace:
        com.galriren.momoassistant.core.ussd.UssdDebugTrace,
    val simNetworkAssociationRepository:
        com.galriren.momoassistant.domain.repository.SimNetworkAssociationRepository,
    val simContextResolver:
        com.galriren.momoassistant.data.sim.SimContextResolver,
    val networkProfilePrefs:
        com.galriren.momoassistant.data.local.prefs.NetworkProfilePrefs,
    val transactionSafetyPrefs:
        com.galriren.momoassistant.data.local.prefs.TransactionSafetyPrefs,
    val ussdFlowConfigRepository:
        com.galriren.momoassistant.domain.repository.UssdFlowConfigRepository,
    val configurePinUseCase:
        com.galriren.momoassistant.domain.usecase.security.ConfigurePinUseCase,
    val executeUssdTransactionUseCase: com.galriren.momoassistant.domain.usecase.ExecuteUssdTransactionUseCase,
    val getEligibleNetworkProfilesUseCase: com.galriren.momoassistant.domain.usecase.GetEligibleNetworkProfilesUseCase,
    val resolveSimCarrierKeywordUseCase: com.galriren.momoassistant.domain.usecase.ResolveSimCarrierKeywordUseCase,
    val fundsReservationService: com.galriren.momoassistant.core.finance.reservation.FundsReservationService,
    val balanceEngine: com.galriren.momoassistant.core.finance.balance.BalanceEngine,
    val commissionEngine: com.galriren.momoassistant.core.finance.commission.CommissionEngine,
    val platformCommissionSyncUseCase: com.galriren.momoassistant.domain.usecase.PlatformCommissionSyncUseCase,
    val reconcilePendingTransactionsUseCase: com.galriren.momoassistant.domain.usecase.ReconcilePendingTransactionsUseCase,
    val learnContactFromTransactionUseCase: com.galriren.momoassistant.domain.usecase.LearnContactFromTransactionUseCase,
    val ussdResponseParserRegistry: com.galriren.momoassistant.data.ussd.UssdResponseParserRegistry,
    val confirmationParserRegistry: com.galriren.momoassistant.data.ussd.ConfirmationParserRegistry,
    val referenceGenerator: com.galriren.momoassistant.core.ussd.ReferenceGenerator,
    val networkServiceStateProvider: com.galriren.momoassistant.core.network.NetworkServiceStateProvider,
) : (NavGraphBuilder) -> Unit {
    // Each call does only the forwarding below. Calling the same instance again, or with a
    // different builder, repeats that forwarding with the same captured objects, and any effect on
    // the builder comes from navGraphRoutes alone. Every property is a val fixed at construction,
    // so using a different dependency needs a new instance.
    override fun invoke(navGraphBuilder: NavGraphBuilder) {
        // Arguments are positional and follow the constructor's declaration order exactly, from
        // navController through networkServiceStateProvider, with navGraphBuilder appended last.
        // Adding, removing or reordering a dependency means changing the constructor, this call
        // and navGraphRoutes's parameter list together. If two parameters share a type, swapping
        // them would still compile but deliver each value to the wrong slot. Nothing is checked
        // here: a null apiGatewayDebugBuild and the onClearCache callback pass through untouched,
        // and pinningChanges is forwarded as the same MutableSharedFlow without being collected or
        // emitted to. The Unit result of navGraphRoutes is returned.
        return navGraphRoutes(navController, organizationRepository, userRepository, deviceOwnerRepository, assignDeviceOwnerUseCase, createUserUseCase, completeOnboardingUseCase, agentAccessPinRepository, configureAgentAccessPinUseCase, verifyAgentAccessPinUseCase, biometricSessionRepository, accessPinSessionRepository, onboardingStepPersister, stationRepository, simInfoProvider, platformApiClient, platformSessionPrefs, sessionRehydrationService, heartbeatTrigger, heartbeatIntervalOverride, pinningChanges, countryProfileRepository, apiGatewayDebugBuild, onClearCache, transactionRepository, activeWalletProfileRepository, activeWalletContext, gatewayMigrationStore, migrateToGatewayKeystoreUseCase, deviceTrustService, privacyModePrefs,
            balanceSynchronizationService, toolHistoryRepository, contactRepository, exportTransactionPdfUseCase, getCurrentProfileUseCase, contactProfileHelper, biometricAuthenticator, pinVaultRepository, silentModePrefs, jobExecutionCoordinator, runtimeDeviceRepository, runtimeDevicePrefs, lastBalanceSnapshotPrefs, bootstrapOrchestrator, runtimeWebSocketClient, runtimeConfigService, runtimeV2HeartbeatScheduler, jobDispatcher, executionSessionManager, ussdExecutionEngine, networkProfileRepository, ussdProviderRegistry, replacementRequestPersister, diagnosticTraceDao, runtimeDiagnostics, databaseBackupUseCase, backupValidationUseCase, restoreDatabaseUseCase, unifiedExportUseCase, unifiedImportUseCase, ussdSessionManager, ussdDebugTrace, simNetworkAssociationRepository, simContextResolver, networkProfilePrefs, transactionSafetyPrefs, ussdFlowConfigRepository, configurePinUseCase, executeUssdTransactionUseCase, getEligibleNetworkProfilesUseCase, resolveSimCarrierKeywordUseCase, fundsReservationService, balanceEngine, commissionEngine, platformCommissionSyncUseCase, reconcilePendingTransactionsUseCase, learnContactFromTransactionUseCase, ussdResponseParserRegistry, confirmationParserRegistry, referenceGenerator, networkServiceStateProvider, navGraphBuilder)
    }
}
