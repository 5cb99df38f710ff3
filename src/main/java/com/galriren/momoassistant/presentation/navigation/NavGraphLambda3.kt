/*
 * Adapts navGraphComposableLambda to a plain two-argument function type, so a caller that supplies
 * only a composer and an Int can run it with everything captured at construction. Every dependency
 * and flag is a read-only reference fixed when the object is built, and each invocation reuses
 * that same set, so changing what the graph receives means building a new instance. The nine
 * changed fields are passed through untouched next to the composer and the Int received per call,
 * and invoke returns whatever navGraphComposableLambda returns. Nothing here checks or transforms
 * the captured values, including the nullable startDestination and organizationId.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composer
import androidx.navigation.NavHostController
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
import com.galriren.momoassistant.core.wallet.ActiveWalletContext
import com.galriren.momoassistant.data.local.dao.DiagnosticTraceDao
import com.galriren.momoassistant.data.local.prefs.LastBalanceSnapshotPrefs
import com.galriren.momoassistant.data.local.prefs.NetworkProfilePrefs
import com.galriren.momoassistant.data.local.prefs.OnboardingStepPersister
import com.galriren.momoassistant.data.local.prefs.PlatformSessionPrefs
import com.galriren.momoassistant.data.local.prefs.PrivacyModePrefs
import com.galriren.momoassistant.data.local.prefs.ReplacementRequestPersister
import com.galriren.momoassistant.data.local.prefs.RuntimeDevicePrefs
import com.galriren.momoassistant.data.local.prefs.SilentModePrefs
import com.galriren.momoassistant.data.local.prefs.TransactionSafetyPrefs
import com.galriren.momoassistant.data.sim.SimContextResolver
import com.galriren.momoassistant.data.ussd.ConfirmationParserRegistry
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
import com.galriren.momoassistant.domain.usecase.GetEligibleNetworkProfilesUseCase
import com.galriren.momoassistant.domain.usecase.LearnContactFromTransactionUseCase
import com.galriren.momoassistant.domain.usecase.PlatformCommissionSyncUseCase
import com.galriren.momoassistant.domain.usecase.ReconcilePendingTransactionsUseCase
import com.galriren.momoassistant.domain.usecase.ResolveSimCarrierKeywordUseCase
import com.galriren.momoassistant.domain.usecase.backup.BackupValidationUseCase
import com.galriren.momoassistant.domain.usecase.backup.DatabaseBackupUseCase
import com.galriren.momoassistant.domain.usecase.backup.RestoreDatabaseUseCase
import com.galriren.momoassistant.domain.usecase.exportimport.UnifiedExportUseCase
import com.galriren.momoassistant.domain.usecase.exportimport.UnifiedImportUseCase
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
 * Composable lambda of the navigation graph: holds the captured dependencies and
 * forwards them, together with the composer and the change flags, to
 * [navGraphComposableLambda].
 */
class NavGraphLambda3(
    val navController: NavHostController,
    val startDestination: Boolean?,
    val contactRepository: ContactRepository,
    val transactionRepository: TransactionRepository,
    val pinVaultRepository: PinVaultRepository,
    val biometricAuthenticator: BiometricAuthenticator,
    val configurePinUseCase: ConfigurePinUseCase,
    val ussdProviderRegistry: UssdProviderRegistry,
    val executeUssdTransactionUseCase: ExecuteUssdTransactionUseCase,
    val ussdSessionManager: UssdSessionManager,
    val ussdDebugTrace: UssdDebugTrace,
    val simInfoProvider: SimInfoProvider,
    val networkProfileRepository: NetworkProfileRepository,
    val ussdFlowConfigRepository: UssdFlowConfigRepository,
    val simNetworkAssociationRepository: SimNetworkAssociationRepository,
    val transactionSafetyPrefs: TransactionSafetyPrefs,
    val networkProfilePrefs: NetworkProfilePrefs,
    val silentModePrefs: SilentModePrefs,
    val resolveSimCarrierKeywordUseCase: ResolveSimCarrierKeywordUseCase,
    val fundsReservationService: FundsReservationService,
    val balanceEngine: BalanceEngine,
    val balanceSynchronizationService: BalanceSynchronizationService,
    val commissionEngine: CommissionEngine,
    val platformCommissionSyncUseCase: PlatformCommissionSyncUseCase,
    val contactProfileHelper: ContactProfileHelper,
    val reconcilePendingTransactionsUseCase: ReconcilePendingTransactionsUseCase,
    val learnContactFromTransactionUseCase: LearnContactFromTransactionUseCase,
    val detectIncomingTransfersUseCase: DetectIncomingTransfersUseCase,
    val detectExternalTransactionsUseCase: DetectExternalTransactionsUseCase,
    val organizationRepository: OrganizationRepository,
    val referenceGenerator: ReferenceGenerator,
    val networkServiceStateProvider: NetworkServiceStateProvider,
    val userRepository: UserRepository,
    val deviceOwnerRepository: DeviceOwnerRepository,
    val assignDeviceOwnerUseCase: AssignDeviceOwnerUseCase,
    val createUserUseCase: CreateUserUseCase,
    val agentAccessPinRepository: AgentAccessPinRepository,
    val configureAgentAccessPinUseCase: ConfigureAgentAccessPinUseCase,
    val verifyAgentAccessPinUseCase: VerifyAgentAccessPinUseCase,
    val biometricSessionRepository: BiometricSessionRepository,
    val accessPinSessionRepository: AccessPinSessionRepository,
    val gatewayMigrationStore: GatewayMigrationStore,
    val migrateToGatewayKeystoreUseCase: MigrateToGatewayKeystoreUseCase,
    val runtimeDeviceRepository: RuntimeDeviceRepository,
    val runtimeDevicePrefs: RuntimeDevicePrefs,
    val lastBalanceSnapshotPrefs: LastBalanceSnapshotPrefs,
    val toolHistoryRepository: ToolHistoryRepository,
    val bootstrapOrchestrator: BootstrapOrchestrator,
    val runtimeWebSocketClient: RuntimeWebSocketClient,
    val runtimeConfigService: RuntimeConfigService,
    val runtimeDiagnostics: RuntimeDiagnostics,
    val runtimeV2HeartbeatScheduler: RuntimeV2HeartbeatScheduler,
    val jobDispatcher: JobDispatcher,
    val executionSessionManager: ExecutionSessionManager,
    val ussdExecutionEngine: UssdExecutionEngine,
    val jobExecutionCoordinator: JobExecutionCoordinator,
    val exportTransactionPdfUseCase: ExportTransactionPdfUseCase,
    val onboardingStepPersister: OnboardingStepPersister,
    val stationRepository: StationRepository,
    val completeOnboardingUseCase: CompleteOnboardingUseCase,
    val countryProfileRepository: CountryProfileRepository,
    val getCurrentProfileUseCase: GetCurrentProfileUseCase,
    val deviceTrustService: DeviceTrustService,
    val privacyModePrefs: PrivacyModePrefs,
    val activeWalletProfileRepository: ActiveWalletProfileRepository,
    val activeWalletContext: ActiveWalletContext,
    val getEligibleNetworkProfilesUseCase: GetEligibleNetworkProfilesUseCase,
    val simContextResolver: SimContextResolver,
    val ussdResponseParserRegistry: UssdResponseParserRegistry,
    val confirmationParserRegistry: ConfirmationParserRegistry,
    val platformApiClient: PlatformApiClient,
    val platformSessionPrefs: PlatformSessionPrefs,
    val deviceStateEvents: MutableSharedFlow<Unit>,
    val sessionRehydrationService: SessionRehydrationService,
    val heartbeatTrigger: HeartbeatTrigger,
    val organizationId: String?,
    val replacementRequestPersister: ReplacementRequestPersister,
    val databaseBackupUseCase: DatabaseBackupUseCase,
    val backupValidationUseCase: BackupValidationUseCase,
    val restoreDatabaseUseCase: RestoreDatabaseUseCase,
    val diagnosticTraceDao: DiagnosticTraceDao,
    val unifiedExportUseCase: UnifiedExportUseCase,
    val unifiedImportUseCase: UnifiedImportUseCase,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val changed3: Int,
    val changed4: Int,
    val changed5: Int,
    val changed6: Int,
    val changed7: Int,
    val changed8: Int
) : Function2<Any, Any, Any> {
    // The Any-typed arguments are cast with as, so p1 must be a Composer and p2 a boxed Int;
    // anything else throws ClassCastException before the graph lambda runs. Arguments are passed
    // by position in constructor order, followed by changed through changed8 and then the composer
    // and the Int. Many neighbours share a type (the nine Int flags and the per-call Int, for
    // instance), so reordering the constructor or the target's parameters without matching this
    // call could still compile yet hand a value to the wrong parameter.
    override fun invoke(p1: Any, p2: Any): Any = navGraphComposableLambda(
        navController, startDestination, contactRepository, transactionRepository, pinVaultRepository, biometricAuthenticator, configurePinUseCase, ussdProviderRegistry, executeUssdTransactionUseCase, ussdSessionManager, ussdDebugTrace, simInfoProvider, networkProfileRepository, ussdFlowConfigRepository, simNetworkAssociationRepository, transactionSafetyPrefs, networkProfilePrefs, silentModePrefs, resolveSimCarrierKeywordUseCase, fundsReservationService, balanceEngine, balanceSynchronizationService, commissionEngine, platformCommissionSyncUseCase, contactProfileHelper, reconcilePendingTransactionsUseCase, learnContactFromTransactionUseCase, detectIncomingTransfersUseCase, detectExternalTransactionsUseCase, organizationRepository, referenceGenerator, networkServiceStateProvider, userRepository, deviceOwnerRepository, assignDeviceOwnerUseCase, createUserUseCase, agentAccessPinRepository, configureAgentAccessPinUseCase, verifyAgentAccessPinUseCase, biometricSessionRepository, accessPinSessionRepository, gatewayMigrationStore, migrateToGatewayKeystoreUseCase, runtimeDeviceRepository, runtimeDevicePrefs, lastBalanceSnapshotPrefs, toolHistoryRepository, bootstrapOrchestrator, runtimeWebSocketClient, runtimeConfigService, runtimeDiagnostics, runtimeV2HeartbeatScheduler, jobDispatcher, executionSessionManager, ussdExecutionEngine, jobExecutionCoordinator, exportTransactionPdfUseCase, onboardingStepPersister, stationRepository, completeOnboardingUseCase, countryProfileRepository, getCurrentProfileUseCase, deviceTrustService, privacyModePrefs, activeWalletProfileRepository, activeWalletContext, getEligibleNetworkProfilesUseCase, simContextResolver, ussdResponseParserRegistry, confirmationParserRegistry, platformApiClient, platformSessionPrefs, deviceStateEvents, sessionRehydrationService, heartbeatTrigger, organizationId, replacementRequestPersister, databaseBackupUseCase, backupValidationUseCase, restoreDatabaseUseCase, diagnosticTraceDao, unifiedExportUseCase, unifiedImportUseCase, changed, changed1, changed2, changed3, changed4, changed5, changed6, changed7, changed8, p1 as Composer, (p2 as Int)
    )
}
