/*
 * Builds the application's whole object graph by hand. It creates one Room database, the
 * preference stores, repositories, use cases, trust services, HTTP and WebSocket clients and the
 * USSD execution pipeline, and holds each as a property of one container instance. Kotlin runs
 * property initializers and init blocks strictly top to bottom, so an object can only receive
 * dependencies declared above it, and each init block runs at the point where it sits. Links that
 * cannot follow that order use other means: a trigger holder whose delegate is set once its
 * scheduler exists, lambdas that read mutable fields on every call, and WebSocket and trust
 * callbacks wired in later init blocks. Startup background work, such as trace pruning and SIM
 * auto-certification, runs on one supervisor scope that is also handed to several components.
 */
package com.galriren.momoassistant.core.di

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log

import com.galriren.momoassistant.MainActivity
import com.galriren.momoassistant.core.contact.ContactProfileHelper
import com.galriren.momoassistant.core.diagnostics.DiagnosticTraceStore
import com.galriren.momoassistant.core.finance.balance.BalanceEngine
import com.galriren.momoassistant.core.finance.balance.BalanceSynchronizationScheduler
import com.galriren.momoassistant.core.finance.balance.BalanceSynchronizationService
import com.galriren.momoassistant.core.finance.balance.SimResolver
import com.galriren.momoassistant.core.finance.balance.SimResolverImpl
import com.galriren.momoassistant.core.finance.commission.CommissionEngine
import com.galriren.momoassistant.core.finance.records.ExecutionRecordEngine
import com.galriren.momoassistant.core.finance.reservation.FundsReservationService
import com.galriren.momoassistant.core.finance.reservation.RoomTransactionRunner
import com.galriren.momoassistant.core.finance.reservation.TransactionRunner
import com.galriren.momoassistant.core.network.NetworkConnectivityObserver
import com.galriren.momoassistant.core.network.NetworkServiceStateProvider
import com.galriren.momoassistant.core.security.BiometricAuthenticator
import com.galriren.momoassistant.core.security.ClockService
import com.galriren.momoassistant.core.security.KeystoreKeyProvider
import com.galriren.momoassistant.core.security.PinCipherProvider
import com.galriren.momoassistant.core.security.SystemClockService
import com.galriren.momoassistant.core.security.audit.SecurityAuditLogger
import com.galriren.momoassistant.core.security.audit.SecurityMetricsCollector
import com.galriren.momoassistant.core.security.detectors.accessibility.AccessibilityDetector
import com.galriren.momoassistant.core.security.detectors.developer.AdbDetector
import com.galriren.momoassistant.core.security.detectors.developer.DeveloperOptionsDetector
import com.galriren.momoassistant.core.security.detectors.device.EmulatorDetector
import com.galriren.momoassistant.core.security.detectors.integrity.ApkSignatureVerifier
import com.galriren.momoassistant.core.security.detectors.integrity.PlayIntegrityDetector
import com.galriren.momoassistant.core.security.detectors.network.VpnProxyDetector
import com.galriren.momoassistant.core.security.detectors.root.RootDetector
import com.galriren.momoassistant.core.security.devicelifecycle.DeviceLifecycleEngine
import com.galriren.momoassistant.core.security.policy.DefaultRuntimeTrustPolicy
import com.galriren.momoassistant.core.security.policy.DefaultTrustPolicy
import com.galriren.momoassistant.core.security.policy.DeviceTrustRestrictionProvider
import com.galriren.momoassistant.core.security.policy.RuntimeTrustPolicy
import com.galriren.momoassistant.core.security.policy.SimTrustRestrictionProvider
import com.galriren.momoassistant.core.security.policy.StationTrustRestrictionProvider
import com.galriren.momoassistant.core.security.policy.TrustPolicy
import com.galriren.momoassistant.core.security.sim.DefaultSimTrustPolicy
import com.galriren.momoassistant.core.security.sim.SimTrustCache
import com.galriren.momoassistant.core.security.sim.SimTrustCacheImpl
import com.galriren.momoassistant.core.security.sim.SimTrustEvent
import com.galriren.momoassistant.core.security.sim.SimTrustObserver
import com.galriren.momoassistant.core.security.sim.SimTrustPolicy
import com.galriren.momoassistant.core.security.sim.SimTrustPublisher
import com.galriren.momoassistant.core.security.sim.SimTrustPublisherImpl
import com.galriren.momoassistant.core.security.sim.SimTrustService
import com.galriren.momoassistant.core.security.sim.SimTrustServiceImpl
import com.galriren.momoassistant.core.security.sim.detectors.CertificationDetector
import com.galriren.momoassistant.core.security.sim.detectors.CountryDetector
import com.galriren.momoassistant.core.security.sim.detectors.FlappingDetector
import com.galriren.momoassistant.core.security.sim.detectors.IdentityDetector
import com.galriren.momoassistant.core.security.sim.detectors.NumberDetector
import com.galriren.momoassistant.core.security.sim.detectors.OperatorDetector
import com.galriren.momoassistant.core.security.sim.detectors.SwapDetector
import com.galriren.momoassistant.core.security.station.DefaultStationTrustPolicy
import com.galriren.momoassistant.core.security.station.StationMetadataProvider
import com.galriren.momoassistant.core.security.station.StationMetadataProviderImpl
import com.galriren.momoassistant.core.security.station.StationTrustEvent
import com.galriren.momoassistant.core.security.station.StationTrustObserver
import com.galriren.momoassistant.core.security.station.StationTrustPolicy
import com.galriren.momoassistant.core.security.station.StationTrustPublisher
import com.galriren.momoassistant.core.security.station.StationTrustPublisherImpl
import com.galriren.momoassistant.core.security.station.StationTrustService
import com.galriren.momoassistant.core.security.station.StationTrustServiceImpl
import com.galriren.momoassistant.core.security.trust.DeviceTrustCache
import com.galriren.momoassistant.core.security.trust.DeviceTrustCacheImpl
import com.galriren.momoassistant.core.security.trust.DeviceTrustPublisher
import com.galriren.momoassistant.core.security.trust.DeviceTrustPublisherImpl
import com.galriren.momoassistant.core.security.trust.DeviceTrustService
import com.galriren.momoassistant.core.security.trust.DeviceTrustServiceImpl
import com.galriren.momoassistant.core.sim.SimHardwareProvider
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.core.sms.InMemoryMerchantAccountProvider
import com.galriren.momoassistant.core.sms.MoovParser
import com.galriren.momoassistant.core.sms.MtnParser
import com.galriren.momoassistant.core.sms.SimInfoKnownSimProvider
import com.galriren.momoassistant.core.sms.SmsEvidenceReader
import com.galriren.momoassistant.core.sms.SmsParserEngine
import com.galriren.momoassistant.core.ussd.PinHandoffChannel
import com.galriren.momoassistant.core.ussd.ReferenceGenerator
import com.galriren.momoassistant.core.ussd.ReferenceSequenceProvider
import com.galriren.momoassistant.core.ussd.UssdActionDispatcher
import com.galriren.momoassistant.core.ussd.UssdDebugTrace
import com.galriren.momoassistant.core.ussd.UssdExecutor
import com.galriren.momoassistant.core.ussd.UssdFlowOverrideCache
import com.galriren.momoassistant.core.ussd.UssdProviderRegistry
import com.galriren.momoassistant.core.wallet.ActiveWalletContext
import com.galriren.momoassistant.data.local.RoomDiagnosticTraceStore
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.local.database.RoomTransactionProvider
import com.galriren.momoassistant.data.local.entity.security.TrustedSimEntity
import com.galriren.momoassistant.data.local.prefs.ActiveWalletContextPrefs
import com.galriren.momoassistant.data.local.prefs.BalanceSnapshotPrefs
import com.galriren.momoassistant.data.local.prefs.CommissionSnapshotPrefs
import com.galriren.momoassistant.data.local.prefs.GatewayMigrationPrefs
import com.galriren.momoassistant.data.local.prefs.LastBalanceSnapshotPrefs
import com.galriren.momoassistant.data.local.prefs.LatestWalletBalancePrefs
import com.galriren.momoassistant.data.local.prefs.NetworkProfilePrefs
import com.galriren.momoassistant.data.local.prefs.OnboardingPrefs
import com.galriren.momoassistant.data.local.prefs.PlatformSessionPrefs
import com.galriren.momoassistant.data.local.prefs.PrivacyModePrefs
import com.galriren.momoassistant.data.local.prefs.RemoteSecurityLockGate
import com.galriren.momoassistant.data.local.prefs.ReplacementRequestPersister
import com.galriren.momoassistant.data.local.prefs.ReplacementRequestPrefs
import com.galriren.momoassistant.data.local.prefs.RuntimeDevicePrefs
import com.galriren.momoassistant.data.local.prefs.SilentModePrefs
import com.galriren.momoassistant.data.local.prefs.SmsScanWatermarkPrefs
import com.galriren.momoassistant.data.local.prefs.TransactionSafetyPrefs
import com.galriren.momoassistant.data.local.prefs.WalletBalanceSnapshotStore
import com.galriren.momoassistant.data.network.TelephonyNetworkServiceStateProvider
import com.galriren.momoassistant.data.repository.ActiveWalletProfileRepositoryImpl
import com.galriren.momoassistant.data.repository.ContactRepositoryImpl
import com.galriren.momoassistant.data.repository.CountryProfileRepositoryImpl
import com.galriren.momoassistant.data.repository.DeviceOwnerRepositoryImpl
import com.galriren.momoassistant.data.repository.IncomingTransferEventRepositoryImpl
import com.galriren.momoassistant.data.repository.NetworkProfileRepositoryImpl
import com.galriren.momoassistant.data.repository.OrganizationRepositoryImpl
import com.galriren.momoassistant.data.repository.RuntimeDeviceRepositoryImpl
import com.galriren.momoassistant.data.repository.SimNetworkAssociationRepositoryImpl
import com.galriren.momoassistant.data.repository.StationRepositoryImpl
import com.galriren.momoassistant.data.repository.ToolHistoryRepositoryImpl
import com.galriren.momoassistant.data.repository.TransactionReportRepositoryImpl
import com.galriren.momoassistant.data.repository.TransactionRepositoryImpl
import com.galriren.momoassistant.data.repository.UserRepositoryImpl
import com.galriren.momoassistant.data.repository.UssdFlowConfigRepositoryImpl
import com.galriren.momoassistant.data.repository.security.AccessPinSessionRepositoryImpl
import com.galriren.momoassistant.data.repository.security.AgentAccessPinRepositoryImpl
import com.galriren.momoassistant.data.repository.security.AgentPermissionRepositoryImpl
import com.galriren.momoassistant.data.repository.security.BiometricSessionRepositoryImpl
import com.galriren.momoassistant.data.repository.security.DeviceHistoryRepositoryImpl
import com.galriren.momoassistant.data.repository.security.PinVaultRepositoryImpl
import com.galriren.momoassistant.data.security.BiometricAuthenticatorImpl
import com.galriren.momoassistant.data.security.KeystoreKeyProviderImpl
import com.galriren.momoassistant.data.security.PinCipherProviderImpl
import com.galriren.momoassistant.data.sim.SimContextResolver
import com.galriren.momoassistant.data.sim.SimInfoProviderImpl
import com.galriren.momoassistant.data.sim.SubscriptionManagerSimHardwareProvider
import com.galriren.momoassistant.data.ussd.CeltisBeninFlowCatalog
import com.galriren.momoassistant.data.ussd.ConfirmationParserRegistry
import com.galriren.momoassistant.data.ussd.MoovBeninFlowCatalog
import com.galriren.momoassistant.data.ussd.MoovBurkinaFasoFlowCatalog
import com.galriren.momoassistant.data.ussd.MoovConfirmationParser
import com.galriren.momoassistant.data.ussd.MoovCoteDIvoireFlowCatalog
import com.galriren.momoassistant.data.ussd.MoovUssdResponseParser
import com.galriren.momoassistant.data.ussd.MtnBeninFlowCatalog
import com.galriren.momoassistant.data.ussd.MtnConfirmationParser
import com.galriren.momoassistant.data.ussd.MtnCoteDIvoireFlowCatalog
import com.galriren.momoassistant.data.ussd.MtnGhanaFlowCatalog
import com.galriren.momoassistant.data.ussd.MtnMmpGhanaFlowCatalog
import com.galriren.momoassistant.data.ussd.MtnTogoFlowCatalog
import com.galriren.momoassistant.data.ussd.MtnUssdResponseParser
import com.galriren.momoassistant.data.ussd.OrangeBurkinaFasoFlowCatalog
import com.galriren.momoassistant.data.ussd.ServerBackedUssdProviderRegistry
import com.galriren.momoassistant.data.ussd.UserOverridableUssdFlowCatalog
import com.galriren.momoassistant.data.ussd.UssdFlowSyncScheduler
import com.galriren.momoassistant.data.ussd.UssdFlowSyncService
import com.galriren.momoassistant.data.ussd.UssdProviderRegistryImpl
import com.galriren.momoassistant.data.ussd.UssdResponseParserRegistry
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.security.SecurityLockGate
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult
import com.galriren.momoassistant.domain.repository.ActiveWalletProfileRepository
import com.galriren.momoassistant.domain.repository.ContactRepository
import com.galriren.momoassistant.domain.repository.CountryProfileRepository
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.IncomingTransferEventRepository
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.RuntimeDeviceRepository
import com.galriren.momoassistant.domain.repository.SimNetworkAssociationRepository
import com.galriren.momoassistant.domain.repository.StationRepository
import com.galriren.momoassistant.domain.repository.ToolHistoryRepository
import com.galriren.momoassistant.domain.repository.TransactionProvider
import com.galriren.momoassistant.domain.repository.TransactionReportRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.repository.UserRepository
import com.galriren.momoassistant.domain.repository.UssdFlowConfigRepository
import com.galriren.momoassistant.domain.repository.security.AccessPinSessionRepository
import com.galriren.momoassistant.domain.repository.security.AgentAccessPinRepository
import com.galriren.momoassistant.domain.repository.security.AgentPermissionRepository
import com.galriren.momoassistant.domain.repository.security.BiometricSessionRepository
import com.galriren.momoassistant.domain.repository.security.DeviceHistoryRepository
import com.galriren.momoassistant.domain.repository.security.PinVaultRepository
import com.galriren.momoassistant.domain.usecase.AssignDeviceOwnerUseCase
import com.galriren.momoassistant.domain.usecase.CompleteOnboardingUseCase
import com.galriren.momoassistant.domain.usecase.CreateUserUseCase
import com.galriren.momoassistant.domain.usecase.DetectExternalTransactionsUseCase
import com.galriren.momoassistant.domain.usecase.DetectIncomingTransfersUseCase
import com.galriren.momoassistant.domain.usecase.ExecuteUssdTransactionUseCase
import com.galriren.momoassistant.domain.usecase.ExportTransactionPdfUseCase
import com.galriren.momoassistant.domain.usecase.GetActiveNetworkProfilesUseCase
import com.galriren.momoassistant.domain.usecase.GetCurrentProfileUseCase
import com.galriren.momoassistant.domain.usecase.GetEligibleNetworkProfilesUseCase
import com.galriren.momoassistant.domain.usecase.LearnContactFromTransactionUseCase
import com.galriren.momoassistant.domain.usecase.PlatformBalanceSyncUseCase
import com.galriren.momoassistant.domain.usecase.PlatformCommissionSyncUseCase
import com.galriren.momoassistant.domain.usecase.PlatformHeartbeatUseCase
import com.galriren.momoassistant.domain.usecase.RecipientConfirmationPrompter
import com.galriren.momoassistant.domain.usecase.ReconcilePendingTransactionsUseCase
import com.galriren.momoassistant.domain.usecase.ResolveActiveSimForSlotUseCase
import com.galriren.momoassistant.domain.usecase.ResolveSimCarrierKeywordUseCase
import com.galriren.momoassistant.domain.usecase.SecurityLockSyncUseCase
import com.galriren.momoassistant.domain.usecase.SeedDefaultNetworkProfilesUseCase
import com.galriren.momoassistant.domain.usecase.TransactionSyncUseCase
import com.galriren.momoassistant.domain.usecase.backup.BackupValidationUseCase
import com.galriren.momoassistant.domain.usecase.backup.DatabaseBackupUseCase
import com.galriren.momoassistant.domain.usecase.backup.RestoreDatabaseUseCase
import com.galriren.momoassistant.domain.usecase.exportimport.UnifiedExportUseCase
import com.galriren.momoassistant.domain.usecase.exportimport.UnifiedImportUseCase
import com.galriren.momoassistant.domain.usecase.security.AccessPinLockoutAuditUseCase
import com.galriren.momoassistant.domain.usecase.security.ClearBiometricSessionUseCase
import com.galriren.momoassistant.domain.usecase.security.ConfigureAgentAccessPinUseCase
import com.galriren.momoassistant.domain.usecase.security.ConfigurePinUseCase
import com.galriren.momoassistant.domain.usecase.security.DeviceEnrollmentUseCase
import com.galriren.momoassistant.domain.usecase.security.DeviceRevocationUseCase
import com.galriren.momoassistant.domain.usecase.security.DeviceTrustAuditUseCase
import com.galriren.momoassistant.domain.usecase.security.HasAgentPermissionUseCase
import com.galriren.momoassistant.domain.usecase.security.MigrateToGatewayKeystoreUseCase
import com.galriren.momoassistant.domain.usecase.security.SeedDefaultAgentPermissionsUseCase
import com.galriren.momoassistant.domain.usecase.security.SimTrustAuditUseCase
import com.galriren.momoassistant.domain.usecase.security.StationTrustAuditUseCase
import com.galriren.momoassistant.domain.usecase.security.UnlockPinForTransactionUseCase
import com.galriren.momoassistant.domain.usecase.security.VerifyAgentAccessPinUseCase
import com.galriren.momoassistant.domain.usecase.session.SessionRehydrationService
import com.galriren.momoassistant.runtime.platform.HeartbeatScheduler
import com.galriren.momoassistant.runtime.platform.PlatformApiClient
import com.galriren.momoassistant.runtime.platform.PlatformApiClientImpl
import com.galriren.momoassistant.runtime.platform.PlatformAuthenticator
import com.galriren.momoassistant.runtime.platform.SecurityLockSyncScheduler
import com.galriren.momoassistant.runtime.platform.TransactionSyncScheduler
import com.galriren.momoassistant.runtime.platform.TransactionSyncTriggerHolder
import com.galriren.momoassistant.runtime.v2.BootstrapOrchestrator
import com.galriren.momoassistant.runtime.v2.DeviceTelemetryReader
import com.galriren.momoassistant.runtime.v2.ExecutionJobQueue
import com.galriren.momoassistant.runtime.v2.ForegroundActivityHolder
import com.galriren.momoassistant.runtime.v2.HustlerPayRuntimeEventPublisher
import com.galriren.momoassistant.runtime.v2.HustlerPayV2ApiClient
import com.galriren.momoassistant.runtime.v2.JobDispatcher
import com.galriren.momoassistant.runtime.v2.JobExecutionContextResolver
import com.galriren.momoassistant.runtime.v2.JobExecutionCoordinator
import com.galriren.momoassistant.runtime.v2.ProcessedExecutionJobStore
import com.galriren.momoassistant.runtime.v2.RoomProcessedExecutionJobStore
import com.galriren.momoassistant.runtime.v2.RuntimeConfigPrefs
import com.galriren.momoassistant.runtime.v2.RuntimeConfigService
import com.galriren.momoassistant.runtime.v2.RuntimeDiagnostics
import com.galriren.momoassistant.runtime.v2.RuntimeEventPublisher
import com.galriren.momoassistant.runtime.v2.RuntimeV2HeartbeatScheduler
import com.galriren.momoassistant.runtime.v2.RuntimeWebSocketClient
import com.galriren.momoassistant.runtime.v2.SimRegistrationService
import com.galriren.momoassistant.runtime.v2.WebSocketEventDispatcher
import com.galriren.momoassistant.runtime.v2.engine.ussd.UssdExecutionEngine
import com.galriren.momoassistant.runtime.v2.session.ExecutionSessionManager
import com.galriren.momoassistant.service.accessibility.AccessibilityOverlayHost
import com.galriren.momoassistant.service.accessibility.UssdSessionManager
import com.galriren.momoassistant.service.overlay.OverlayRecipientConfirmationPrompter

import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

/**
 * Conteneur manuel de dépendances.
 *
 * Centralise la création des DAO, des repositories et des warmups globaux de
 * l'app.
 */
class AppContainer(private val context: Context) {

    // Hôte d'overlay du service Accessibility (null tant qu'il n'est pas câblé).
    var accessibilityOverlayHost: AccessibilityOverlayHost? = null

    // Le dispatcher d'actions live (null tant qu'il n'est pas câblé)
    var liveUssdActionDispatcher: UssdActionDispatcher? = null

    /**
     * The only database instance in the container, and the source of every DAO below. Because it
     * is private, other classes reach persisted data only through the DAOs, repositories, stores
     * and use cases this container exposes.
     */
    private val database = AppDatabase.create(context)

    // Scope applicatif pour les warmups de cache à l'init du container.
    // SupervisorJob garantit qu'un échec d'un warmup n'annule pas les autres.
    private val containerScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // ── Diagnostics opérationnels ─────────────

    val diagnosticTraceDao = database.diagnosticTraceDao()

    /**
     * The store receives containerScope, so any coroutine it starts there runs under the shared
     * SupervisorJob on Dispatchers.Default rather than in a scope of its own.
     */
    val diagnosticTraceStore: DiagnosticTraceStore = RoomDiagnosticTraceStore(diagnosticTraceDao, containerScope)

    // Prune des traces opérationnelles > 30 jours.
    init {
        // Launched rather than run inline, so pruning does not hold up construction of the
        // container. Because the parent is a SupervisorJob, a failure in this child does not
        // cancel the sibling coroutines launched later on the same scope.
        containerScope.launch {
            // The cutoff is now minus 30L*24*60*60*1000 = 2,592,000,000 ms. The leading 30L makes
            // the whole product a Long; as an Int it would exceed 2,147,483,647. For example, now
            // = 3,000,000,000 gives a cutoff of 408,000,000, and traces older than that instant
            // are removed.
            diagnosticTraceDao.pruneOlderThan(
                System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000L,
            )
        }
    }

    /**
     * The DAOs from here down are taken once and kept private. contactDao and networkProfileDao
     * are also passed straight to the unified export and import use cases, so those two tables are
     * reached both through repositories and directly.
     */
    private val contactDao = database.contactDao()

    private val transactionDao = database.transactionDao()

    /**
     * Backs the single PIN vault repository. PIN configuration, transaction unlock, keystore
     * migration, agent access PIN setup and the active wallet repository all read the vault
     * through it.
     */
    private val pinVaultDao = database.pinVaultDao()

    private val networkProfileDao = database.networkProfileDao()

    /**
     * This cached-flow DAO is shared by the server-backed provider registry, the flow sync service
     * and SimContextResolver, so all three work against the same cached USSD flow data.
     */
    private val ussdFlowCacheDao = database.ussdFlowCacheDao()

    /**
     * The pair sync-state DAO is shared only by the server-backed registry and the flow sync
     * service.
     */
    private val ussdPairSyncStateDao = database.ussdPairSyncStateDao()

    private val ussdFlowConfigDao = database.ussdFlowConfigDao()

    private val simNetworkAssociationDao = database.simNetworkAssociationDao()

    private val organizationDao = database.organizationDao()

    private val userDao = database.userDao()

    private val deviceOwnerDao = database.deviceOwnerDao()

    private val runtimeDeviceDao = database.runtimeDeviceDao()

    private val incomingTransferEventDao = database.incomingTransferEventDao()

    private val toolHistoryDao = database.toolHistoryDao()

    private val agentAccessPinDao = database.agentAccessPinDao()

    private val agentPermissionDao = database.agentPermissionDao()

    private val stationDao = database.stationDao()

    // ExecutionRecord engine (lifecycle strict)

    private val executionRecordDao = database.executionRecordDao()

    /**
     * Shared by ContactProfileHelper and LearnContactFromTransactionUseCase, so contacts learned
     * from transactions show up in profile lookups.
     */
    val contactRepository: ContactRepository = ContactRepositoryImpl(contactDao)

    // Holder partagé : utilisé comme SyncTrigger dans le TransactionRepository
    // et résolu vers le TransactionSyncScheduler lors de son initialisation
    private val transactionSyncTriggerHolder = TransactionSyncTriggerHolder()

    /**
     * The repository receives the holder, not the scheduler, because TransactionSyncScheduler is
     * declared much further down. Sync triggers pass through the holder, whose delegate is set in
     * the init block right after the scheduler is created.
     */
    val transactionRepository: TransactionRepository = TransactionRepositoryImpl(
        dao = transactionDao,
        syncTrigger = transactionSyncTriggerHolder,
    )

    /**
     * Combines contact and transaction data, so it must follow both repositories in declaration
     * order.
     */
    val contactProfileHelper = ContactProfileHelper(contactRepository, transactionRepository)

    /**
     * These preference wrappers take only the context, so their position matters only in that they
     * must come before whatever uses them.
     */
    val transactionSafetyPrefs = TransactionSafetyPrefs(context)

    val networkProfilePrefs = NetworkProfilePrefs(context)

    val silentModePrefs = SilentModePrefs(context)

    val privacyModePrefs = PrivacyModePrefs(context)

    /**
     * One network profile repository is used by profile seeding, the USSD override cache, the
     * active and eligible profile use cases, SimContextResolver, job context resolution and both
     * SMS detection use cases.
     */
    val networkProfileRepository: NetworkProfileRepository = NetworkProfileRepositoryImpl(networkProfileDao)

    // Configuration USSD serveur + override utilisateur.
    val ussdFlowConfigRepository: UssdFlowConfigRepository = UssdFlowConfigRepositoryImpl(ussdFlowConfigDao)

    /**
     * SIM-to-network associations, read by carrier keyword resolution, the active and eligible
     * profile use cases, SimContextResolver and the active wallet repository.
     */
    val simNetworkAssociationRepository: SimNetworkAssociationRepository =
        SimNetworkAssociationRepositoryImpl(simNetworkAssociationDao)

    /**
     * Holds the incoming transfer events written by DetectIncomingTransfersUseCase.
     */
    val incomingTransferEventRepository: IncomingTransferEventRepository =
        IncomingTransferEventRepositoryImpl(incomingTransferEventDao)

    /**
     * Shared by PIN configuration and PIN unlock, so both read and write the same onboarding
     * state.
     */
    val onboardingPrefs = OnboardingPrefs(context)

    // ── Horloge — source unique de temps pour la logique métier ──
    val clockService: ClockService = SystemClockService()

    // ── Contadores observabilité sécurité — in-memory ──
    val securityMetricsCollector = SecurityMetricsCollector()

    /**
     * The organization repository is used by user creation, onboarding, session rehydration,
     * profile lookup, PDF export, transaction sync, USSD execution and job context resolution.
     */
    val organizationRepository: OrganizationRepository = OrganizationRepositoryImpl(organizationDao)

    // Séquence de références

    private val referenceSequenceDao = database.referenceSequenceDao()

    /**
     * The reference sequence is kept through its own Room DAO rather than in memory.
     */
    val referenceSequenceProvider = ReferenceSequenceProvider(referenceSequenceDao)

    /**
     * One generator is shared by ExecuteUssdTransactionUseCase and JobExecutionContextResolver, so
     * both draw from the same sequence provider.
     */
    val referenceGenerator = ReferenceGenerator(referenceSequenceProvider)

    val stationRepository: StationRepository = StationRepositoryImpl(stationDao)

    val userRepository: UserRepository = UserRepositoryImpl(userDao)

    /**
     * Read by owner assignment, profile lookup, PDF export, audit logging, USSD execution, job
     * context resolution and both SMS detection use cases.
     */
    val deviceOwnerRepository: DeviceOwnerRepository = DeviceOwnerRepositoryImpl(deviceOwnerDao)

    /**
     * Writes through the same deviceOwnerRepository that the rest of the container reads.
     */
    val assignDeviceOwnerUseCase = AssignDeviceOwnerUseCase(deviceOwnerRepository)

    /**
     * Shared by access PIN verification and configuration, so a PIN set by one is the PIN checked
     * by the other.
     */
    val agentAccessPinRepository: AgentAccessPinRepository = AgentAccessPinRepositoryImpl(agentAccessPinDao)

    /**
     * Both the permission seeding and HasAgentPermissionUseCase go through this repository, so
     * seeded permissions are the ones later checked.
     */
    val agentPermissionRepository: AgentPermissionRepository = AgentPermissionRepositoryImpl(agentPermissionDao)

    /**
     * The DAO is fetched inline because nothing else here needs it; the repository feeds only the
     * PDF export.
     */
    val transactionReportRepository: TransactionReportRepository = TransactionReportRepositoryImpl(
        database.transactionReportDao(),
    )

    /**
     * Private: the only consumer is createUserUseCase below.
     */
    private val seedDefaultAgentPermissionsUseCase =
        SeedDefaultAgentPermissionsUseCase(agentPermissionRepository)

    /**
     * Private, like the permission seeding above, and used only by CreateUserUseCase.
     */
    private val seedDefaultNetworkProfilesUseCase =
        SeedDefaultNetworkProfilesUseCase(networkProfileRepository)

    /**
     * Creating a user also seeds default agent permissions and network profiles through the two
     * private use cases. Onboarding and session rehydration both receive this same instance.
     */
    val createUserUseCase = CreateUserUseCase(
        userRepository = userRepository,
        seedDefaultAgentPermissionsUseCase = seedDefaultAgentPermissionsUseCase,
        seedDefaultNetworkProfilesUseCase = seedDefaultNetworkProfilesUseCase,
        organizationRepository = organizationRepository,
    )

    // ── Session / onboarding ──────────────────────

    val transactionProvider: TransactionProvider = RoomTransactionProvider(database)

    /**
     * Takes the same five dependencies as SessionRehydrationService, including the Room-backed
     * transaction provider, so onboarding and rehydration work on one database.
     */
    val completeOnboardingUseCase = CompleteOnboardingUseCase(
        organizationRepository = organizationRepository,
        stationRepository = stationRepository,
        userRepository = userRepository,
        createUserUseCase = createUserUseCase,
        transactionProvider = transactionProvider,
    )

    /**
     * Built from the same objects as onboarding, so a session restored here sees exactly the data
     * onboarding wrote.
     */
    val sessionRehydrationService = SessionRehydrationService(
        organizationRepository = organizationRepository,
        stationRepository = stationRepository,
        userRepository = userRepository,
        createUserUseCase = createUserUseCase,
        transactionProvider = transactionProvider,
    )

    /**
     * Takes no dependencies, so it does not touch the database or preferences.
     */
    val countryProfileRepository: CountryProfileRepository = CountryProfileRepositoryImpl()

    /**
     * Combines owner, user, station and organization repositories. Backup creation, backup
     * validation and the station metadata provider all read the current profile through it.
     */
    val getCurrentProfileUseCase = GetCurrentProfileUseCase(
        deviceOwnerRepository = deviceOwnerRepository,
        userRepository = userRepository,
        stationRepository = stationRepository,
        organizationRepository = organizationRepository,
    )

    // ── Backup / Restore / Export / Import ──────────────────────────────────

    val databaseBackupUseCase = DatabaseBackupUseCase(
        context = context,
        appDatabase = database,
        getCurrentProfileUseCase = getCurrentProfileUseCase,
    )

    /**
     * The schema version is read once, while the container is built, by opening the readable
     * database. It is passed as a fixed number for the container's lifetime, so validation
     * compares backups against the version open at startup.
     */
    val backupValidationUseCase = BackupValidationUseCase(
        getCurrentProfileUseCase = getCurrentProfileUseCase,
        currentRoomSchemaVersion = database.openHelper.readableDatabase.version,
    )

    /**
     * Receives the same database instance the rest of the container uses, so a restore acts on the
     * live database object.
     */
    val restoreDatabaseUseCase = RestoreDatabaseUseCase(
        context = context,
        appDatabase = database,
    )

    /**
     * Export reads the contact and network profile DAOs directly, bypassing their repositories.
     * Only those two kinds of data go through this path.
     */
    val unifiedExportUseCase = UnifiedExportUseCase(
        context = context,
        contactDao = contactDao,
        networkProfileDao = networkProfileDao,
    )

    /**
     * Import writes through the same two DAOs that export reads, so both directions cover the same
     * tables.
     */
    val unifiedImportUseCase = UnifiedImportUseCase(
        contactDao = contactDao,
        networkProfileDao = networkProfileDao,
    )

    // ── SIM ─────────────

    val simHardwareProvider: SimHardwareProvider = SubscriptionManagerSimHardwareProvider(context)

    /**
     * Wraps the hardware provider. SIM resolution, registration, SIM trust, slot resolution,
     * SimContextResolver, SMS known-SIM checks, both detection use cases, bootstrap and the
     * auto-certification block all read SIMs through this one instance.
     */
    val simInfoProvider: SimInfoProvider = SimInfoProviderImpl(context, simHardwareProvider)

    // État réseau Telephony natif

    val networkServiceStateProvider: NetworkServiceStateProvider = TelephonyNetworkServiceStateProvider(context)

    /**
     * Builds PDF reports from report data plus owner and organization details.
     */
    val exportTransactionPdfUseCase = ExportTransactionPdfUseCase(
        context = context,
        deviceOwnerRepository = deviceOwnerRepository,
        organizationRepository = organizationRepository,
        transactionReportRepository = transactionReportRepository,
    )

    /**
     * Checks permissions against the repository that CreateUserUseCase seeds for new users.
     */
    val hasAgentPermissionUseCase = HasAgentPermissionUseCase(agentPermissionRepository)

    // ── Runtime plateforme ────────────────────

    // OkHttpClient partagé pour les appels REST vers le backend plateforme.

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .build()

    // Client WebSocket avec timeout de lecture infini (longue durée) + ping keepalive 20s

    private val webSocketOkHttpClient: OkHttpClient = okHttpClient.newBuilder()
        .readTimeout(0, TimeUnit.SECONDS)
        .pingInterval(20, TimeUnit.SECONDS)
        .build()

    /**
     * Runtime device state shared by the V2 API client, the event publisher, the job dispatcher,
     * the coordinator, bootstrap and the device trust publisher.
     */
    val runtimeDevicePrefs = RuntimeDevicePrefs(context)

    /**
     * The platform session store, shared by every platform use case, the authenticator, the API
     * client, the remote lock gate and the generated device id used below.
     */
    val platformSessionPrefs = PlatformSessionPrefs(context)

    /**
     * Typed as the persister interface, with the preference class as its backing.
     */
    val replacementRequestPersister: ReplacementRequestPersister = ReplacementRequestPrefs(context)

    // Certificate pinning (SPKI sha256) du backend plateforme.
    private val platformCertificatePinner: CertificatePinner? =
        CertificatePinner.Builder()
            .add("api.platform.example", "sha256/LoMHBotttiDko50Gi13uXW71eIy7LAttI+rYT8wXF4w=")
            .add("api.platform.example", "sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M=")
            .add("api.platform.example", "sha256/s/tdAOmUzd8syaTuqfgGvFcn6DzA5Cmb+Vby1ST+U3Y=")
            .add("api.platform.example", "sha256/diGVwiVYbubAI3RW4hB9xU8e/CH2GnkuvVFZE8zmgzI=")
            .build()

    // ── Signal de session plateforme invalide ────

    // Émis via PlatformAuthenticator.

    // replay=0, extraBufferCapacity=1 → un seul emit bufferisé.

    val platformSessionInvalidationSignal = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1)

    // Pinned client without authenticator; the authenticator's session refresh goes through it.
    private val pinnedPlatformOkHttpClient: OkHttpClient =
        okHttpClient.newBuilder()
            .apply {
                // Pins set here are inherited by platformOkHttpClient through newBuilder, as are
                // the 20-second timeouts of the base client. Session refresh and protected calls
                // therefore check the same pins.
                platformCertificatePinner?.let { certificatePinner(it) }
            }
            .build()

    // OkHttpClient avec authenticator pour les endpoints protégés

    private val platformOkHttpClient: OkHttpClient =
        pinnedPlatformOkHttpClient.newBuilder()
            .authenticator(PlatformAuthenticator(pinnedPlatformOkHttpClient, platformSessionPrefs, platformSessionInvalidationSignal))
            .build()

    /**
     * Uses the authenticated client. OkHttp hands a 401 challenge to the authenticator, which
     * refreshes through the pinned client without an authenticator and can emit on
     * platformSessionInvalidationSignal. With replay 0, an emission is lost when no collector is
     * active at that moment.
     */
    val platformApiClient: PlatformApiClient = PlatformApiClientImpl(platformOkHttpClient, platformSessionPrefs)

    /**
     * Pushes local transactions to the platform using repository data and the stored session.
     */
    val transactionSyncUseCase = TransactionSyncUseCase(
        transactionRepository = transactionRepository,
        organizationRepository = organizationRepository,
        userRepository = userRepository,
        stationRepository = stationRepository,
        platformApiClient = platformApiClient,
        platformSessionStore = platformSessionPrefs,
    )

    /**
     * Built from the context only; from the next init block on it also serves as the repository's
     * sync trigger.
     */
    val transactionSyncScheduler = TransactionSyncScheduler(context)

    // Résoudre le holder maintenant que le TransactionSyncScheduler est créé

    init {
        // Set right after the scheduler exists. Triggers raised by transactionRepository before
        // this assignment reach the holder without this delegate.
        transactionSyncTriggerHolder.delegate = transactionSyncScheduler
    }

    /**
     * The heartbeat, balance, commission and lock sync use cases each receive the same platform
     * API client and session store.
     */
    val platformHeartbeatUseCase = PlatformHeartbeatUseCase(
        platformApiClient = platformApiClient,
        platformSessionStore = platformSessionPrefs,
    )

    /**
     * Like the heartbeat use case, uses the authenticated platform client and session store.
     */
    val platformBalanceSyncUseCase = PlatformBalanceSyncUseCase(
        platformApiClient = platformApiClient,
        platformSessionStore = platformSessionPrefs,
    )

    // Moteur de commissions analytiques

    val commissionSnapshotPrefs = CommissionSnapshotPrefs(context)

    /**
     * Commission figures are kept in their own snapshot preferences, separate from balance
     * snapshots.
     */
    val commissionEngine = CommissionEngine(commissionSnapshotPrefs)

    /**
     * Uses the same authenticated client and session store as the other platform sync use cases.
     */
    val platformCommissionSyncUseCase = PlatformCommissionSyncUseCase(
        platformApiClient = platformApiClient,
        platformSessionStore = platformSessionPrefs,
    )

    /**
     * Built from the context only; the platform heartbeat use case above is a separate object.
     */
    val heartbeatScheduler = HeartbeatScheduler(context)

    /**
     * Uses the same authenticated client and session store as the other platform sync use cases.
     */
    val securityLockSyncUseCase = SecurityLockSyncUseCase(
        platformApiClient = platformApiClient,
        platformSessionStore = platformSessionPrefs,
    )

    /**
     * Built from the context only, like the other schedulers.
     */
    val securityLockSyncScheduler = SecurityLockSyncScheduler(context)

    // ANDROID_ID, sinon identifiant généré et persisté.
    val platformDeviceCode: String = run {
        // Settings.Secure.getString may return null, and the result is treated as absent if blank.
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID,
        )
        // The Elvis chain picks the first usable value: a non-blank ANDROID_ID, else a device id
        // saved earlier, else a new "gen-" plus random UUID that is saved before use. For example,
        // with a blank ANDROID_ID and nothing saved, the first launch creates and persists
        // "gen-<uuid>", and later launches read that same value back.
        androidId?.takeIf { it.isNotBlank() } ?: platformSessionPrefs.getGeneratedDeviceId()
            ?: "gen-${UUID.randomUUID()}".also { platformSessionPrefs.saveGeneratedDeviceId(it) }
    }

    /**
     * Read by audit logging, USSD execution, bootstrap and both SMS detection use cases.
     */
    val runtimeDeviceRepository: RuntimeDeviceRepository =
        RuntimeDeviceRepositoryImpl(runtimeDeviceDao)

    /**
     * Given to the incoming transfer detection use case.
     */
    val latestWalletBalancePrefs = LatestWalletBalancePrefs(context)

    /**
     * Each watermark store gets its own preferences name, so the incoming-transfer scan and the
     * external-transaction scan keep separate positions. Advancing one never moves the other.
     */
    val incomingTransferScanWatermarkPrefs = SmsScanWatermarkPrefs(
        context = context,
        prefsName = "incoming_transfer_scan_watermark_prefs",
    )

    /**
     * Its preferences name is different from the incoming scan's, so this scan's progress is
     * stored apart.
     */
    val externalTransactionScanWatermarkPrefs = SmsScanWatermarkPrefs(
        context = context,
        prefsName = "external_transaction_scan_watermark_prefs",
    )

    // Snapshot de solde SMS persisté

    val lastBalanceSnapshotPrefs = LastBalanceSnapshotPrefs(context)

    // Snapshot solde USSD post-validation

    val balanceSnapshotPrefs = BalanceSnapshotPrefs(context)

    // Room : chemin primaire du solde par (wallet, SIM).

    val walletBalanceSnapshotStore = WalletBalanceSnapshotStore(
        dao = database.balanceSnapshotDao(),
        scope = containerScope,
    )

    /**
     * Resolves SIMs through simInfoProvider for the balance engine.
     */
    val simResolver: SimResolver = SimResolverImpl(simInfoProvider)

    // Balance Engine

    val balanceEngine = BalanceEngine(
        prefs = balanceSnapshotPrefs,
        walletBalanceStore = walletBalanceSnapshotStore,
        simResolver = simResolver,
    )

    // ExecutionRecord engine

    val executionRecordEngine = ExecutionRecordEngine(
        dao = executionRecordDao,
    )

    // FundsReservation (anti double-spend)

    val fundsReservationDao = database.fundsReservationDao()

    /**
     * Wraps the same database instance, so work run through it shares the database used by the
     * DAOs above.
     */
    private val transactionRunner: TransactionRunner = RoomTransactionRunner(database)

    /**
     * The reservation service sees balances through balanceEngine and execution records through
     * executionRecordEngine. It receives the Room-backed runner, so its DAO writes can be grouped
     * into one database transaction.
     */
    val fundsReservationService = FundsReservationService(
        balanceEngine = balanceEngine,
        executionRecordEngine = executionRecordEngine,
        fundsReservationDao = fundsReservationDao,
        transactionRunner = transactionRunner,
    )

    // WebSocket runtime V2

    private val webSocketEventDispatcher = WebSocketEventDispatcher(
        scope = containerScope,
        diagnosticTraceStore = diagnosticTraceStore,
    )

    /**
     * Uses the client with no read timeout and a 20-second ping. The event dispatcher passed here
     * is the same object later read through runtimeWebSocketClient.eventDispatcher and given to
     * bootstrap, so callbacks set in the init block below act on it.
     */
    val runtimeWebSocketClient = RuntimeWebSocketClient(
        okHttpClient = webSocketOkHttpClient,
        scope = containerScope,
        eventDispatcher = webSocketEventDispatcher,
    )

    /**
     * One diagnostics object is shared by the V2 API client and the bootstrap orchestrator.
     */
    val runtimeDiagnostics = RuntimeDiagnostics()

    /**
     * Built on the shared base client with its 20-second timeouts. It is used for SIM
     * registration, event publishing, runtime config, job dispatch, device trust publishing, job
     * coordination and bootstrap.
     */
    private val v2ApiClient = HustlerPayV2ApiClient(
        okHttpClient = okHttpClient,
        runtimeDevicePrefs = runtimeDevicePrefs,
        diagnostics = runtimeDiagnostics,
    )

    /**
     * Registers the SIMs from simInfoProvider through the V2 client; bootstrap drives it.
     */
    private val simRegistrationService = SimRegistrationService(
        v2ApiClient = v2ApiClient,
        simInfoProvider = simInfoProvider,
    )

    // Runtime Event Publisher

    private val runtimeEventPublisher: RuntimeEventPublisher = HustlerPayRuntimeEventPublisher(
        v2ApiClient = v2ApiClient,
        runtimeDevicePrefs = runtimeDevicePrefs,
    )

    // Runtime Configuration Cache

    val runtimeConfigPrefs = RuntimeConfigPrefs(context)

    /**
     * Runtime configuration fetched through the V2 client and kept in RuntimeConfigPrefs.
     */
    val runtimeConfigService = RuntimeConfigService(
        v2ApiClient = v2ApiClient,
        configPrefs = runtimeConfigPrefs,
    )

    // ExecutionJobQueue

    val executionJobQueue = ExecutionJobQueue()

    // JobDispatcher

    val jobDispatcher = JobDispatcher(
        v2ApiClient = v2ApiClient,
        runtimeDevicePrefs = runtimeDevicePrefs,
        jobQueue = executionJobQueue,
        diagnosticTraceStore = diagnosticTraceStore,
    )

    /**
     * The session manager, the job dispatcher, the coordinator and bootstrap all hold this single
     * queue, so jobs added by the dispatcher are the ones the coordinator and sessions see.
     */
    val executionSessionManager = ExecutionSessionManager(jobQueue = executionJobQueue)

    /**
     * Shared by the device trust publisher and bootstrap.
     */
    val deviceTelemetryReader = DeviceTelemetryReader(context)

    /**
     * Built from the context only.
     */
    val runtimeV2HeartbeatScheduler = RuntimeV2HeartbeatScheduler(context)

    // ── Couche USSD Android (Couche 0) ────────────────────

    // Cache d'overrides serveur, lu par les catalogues `UserOverridableUssdFlowCatalog`.
    // Déclaré avant les catalogues car l'ordre d'initialisation compte.
    private val ussdFlowOverrideCache = UssdFlowOverrideCache(
        networkProfileRepository,
        ussdFlowConfigRepository,
        containerScope,
    )

    /**
     * Shared by the key provider, PIN unlock and keystore migration, so all three agree on
     * migration state.
     */
    val gatewayMigrationPrefs = GatewayMigrationPrefs(context)

    // Moteur de chiffrement PIN.

    val keystoreKeyProvider: KeystoreKeyProvider = KeystoreKeyProviderImpl(gatewayMigrationPrefs)

    /**
     * Private; PIN configuration, transaction unlock and agent access PIN setup all encrypt or
     * decrypt through it with keys from keystoreKeyProvider.
     */
    private val pinCipherProvider: PinCipherProvider = PinCipherProviderImpl(keystoreKeyProvider)

    /**
     * Stores vault entries through the PIN vault DAO.
     */
    val pinVaultRepository: PinVaultRepository = PinVaultRepositoryImpl(pinVaultDao)

    /**
     * Takes no constructor arguments. Configuration, unlock and session clearing share this one
     * instance, so clearing affects the session the others rely on.
     */
    val biometricSessionRepository: BiometricSessionRepository = BiometricSessionRepositoryImpl()

    /**
     * Takes no constructor arguments.
     */
    val accessPinSessionRepository: AccessPinSessionRepository = AccessPinSessionRepositoryImpl()

    /**
     * Shared by PIN configuration, transaction unlock and agent access PIN setup.
     */
    val biometricAuthenticator: BiometricAuthenticator = BiometricAuthenticatorImpl(context)

    /**
     * The audit logger stamps events with clockService and looks up owner, device and user.
     * Lockout audit, PIN configuration, PIN unlock and the three trust audit use cases all write
     * through it.
     */
    val securityAuditLogger = SecurityAuditLogger(
        context = context,
        deviceOwnerRepository = deviceOwnerRepository,
        runtimeDeviceRepository = runtimeDeviceRepository,
        userRepository = userRepository,
        clockService = clockService,
    )

    // Audit du verrouillage du code Accès Agent, partagé par la vérification
    // et la configuration du code.

    val accessPinLockoutAuditUseCase = AccessPinLockoutAuditUseCase(
        auditLogger = securityAuditLogger,
        platformApiClient = platformApiClient,
        platformSessionStore = platformSessionPrefs,
    )

    /**
     * Lock state is read from platform session prefs, the same store the lock sync use case writes
     * through.
     */
    val securityLockGate: SecurityLockGate = RemoteSecurityLockGate(platformSessionPrefs)

    /**
     * Verification consults the remote lock gate and reports lockouts through the shared lockout
     * audit use case.
     */
    val verifyAgentAccessPinUseCase: VerifyAgentAccessPinUseCase = VerifyAgentAccessPinUseCase(
        agentAccessPinRepository = agentAccessPinRepository,
        securityLockGate = securityLockGate,
        accessPinLockoutAuditUseCase = accessPinLockoutAuditUseCase,
    )

    /**
     * Takes no constructor arguments.
     */
    val deviceTrustCache: DeviceTrustCache = DeviceTrustCacheImpl()
    /**
     * Publishes device trust through the V2 client with telemetry from deviceTelemetryReader, on
     * containerScope.
     */
    val deviceTrustPublisher: DeviceTrustPublisher = DeviceTrustPublisherImpl(
        v2ApiClient = v2ApiClient,
        runtimeDevicePrefs = runtimeDevicePrefs,
        telemetryReader = deviceTelemetryReader,
        scope = containerScope,
    )
    /**
     * Takes no constructor arguments.
     */
    val deviceTrustPolicy: TrustPolicy = DefaultTrustPolicy()
    /**
     * Receives eight detectors in this order, plus policy, cache and publisher. The station trust
     * service, the device restriction provider and bootstrap all hold this same instance and its
     * cache. The embedded fingerprint string is passed to the signature verifier as given.
     */
    val deviceTrustService: DeviceTrustService = DeviceTrustServiceImpl(
        detectors = listOf(
            RootDetector(context),
            ApkSignatureVerifier(context, embeddedFingerprint = "3e6b46c975e3e5e0a7ac9df3fac7fcb6eeb33ccf57be61c0eb4d7b4ba9067d52"),
            PlayIntegrityDetector(context),
            VpnProxyDetector(context),
            EmulatorDetector(context),
            AccessibilityDetector(context),
            DeveloperOptionsDetector(context),
            AdbDetector(context),
        ),
        policy = deviceTrustPolicy,
        cache = deviceTrustCache,
        publisher = deviceTrustPublisher,
    )
    /**
     * Device history is stored through its own DAO.
     */
    val deviceHistoryRepository: DeviceHistoryRepository = DeviceHistoryRepositoryImpl(database.deviceHistoryDao())
    /**
     * Enrollment and revocation both act through this one lifecycle engine and its history
     * repository.
     */
    val deviceLifecycleEngine = DeviceLifecycleEngine(deviceHistoryRepository)
    /**
     * Shares the lifecycle engine with the revocation use case.
     */
    val deviceEnrollmentUseCase = DeviceEnrollmentUseCase(deviceLifecycleEngine)
    /**
     * Shares the lifecycle engine with the enrollment use case.
     */
    val deviceRevocationUseCase = DeviceRevocationUseCase(deviceLifecycleEngine)

    /**
     * Takes no constructor arguments.
     */
    val simTrustCache: SimTrustCache = SimTrustCacheImpl()
    /**
     * Takes no constructor arguments.
     */
    val simTrustPublisher: SimTrustPublisher = SimTrustPublisherImpl()
    /**
     * Declared before the service because FlappingDetector reads maxSwaps and window from it.
     */
    val simTrustPolicy: SimTrustPolicy = DefaultSimTrustPolicy()
    /**
     * Seven detectors. SwapDetector and FlappingDetector read the same swap DAO, and
     * CertificationDetector reads the trusted SIM table that the auto-certification block below
     * writes. That block calls invalidateCache on this service after its writes.
     */
    val simTrustService: SimTrustService = SimTrustServiceImpl(
        detectors = listOf(
            IdentityDetector(),
            CertificationDetector(
                trustedSimDao = database.trustedSimDao(),
            ),
            SwapDetector(database.trustedSimDao(), database.simSwapDao()),
            FlappingDetector(
                simSwapDao = database.simSwapDao(),
                maxSwaps = simTrustPolicy.maxSwaps,
                window = simTrustPolicy.window,
            ),
            OperatorDetector(),
            CountryDetector(),
            NumberDetector(),
        ),
        policy = simTrustPolicy,
        cache = simTrustCache,
        publisher = simTrustPublisher,
        simInfoProvider = simInfoProvider,
    )

    /**
     * Takes no constructor arguments.
     */
    val stationTrustPublisher: StationTrustPublisher = StationTrustPublisherImpl()
    /**
     * Takes no constructor arguments.
     */
    val stationTrustPolicy: StationTrustPolicy = DefaultStationTrustPolicy()
    /**
     * Station trust is built on the device and SIM trust services, so it must be declared after
     * both.
     */
    val stationTrustService: StationTrustService = StationTrustServiceImpl(
        deviceTrustService = deviceTrustService,
        simTrustService = simTrustService,
        policy = stationTrustPolicy,
        publisher = stationTrustPublisher,
    )

    /**
     * Station metadata comes from the current profile lookup.
     */
    val stationMetadataProvider: StationMetadataProvider = StationMetadataProviderImpl(getCurrentProfileUseCase)
    /**
     * Turns SIM trust into execution restrictions; it is the second provider handed to the USSD
     * execution engine.
     */
    val simTrustRestrictionProvider = SimTrustRestrictionProvider(simTrustService)
    /**
     * Combines station trust with station metadata; it is the third provider handed to the USSD
     * execution engine.
     */
    val stationTrustRestrictionProvider = StationTrustRestrictionProvider(
        stationTrustService = stationTrustService,
        metadataProvider = stationMetadataProvider,
    )

    /**
     * The device, SIM and station trust audits all write through the one security audit logger.
     */
    val deviceTrustAuditUseCase = DeviceTrustAuditUseCase(securityAuditLogger)
    val simTrustAuditUseCase = SimTrustAuditUseCase(securityAuditLogger)
    val stationTrustAuditUseCase = StationTrustAuditUseCase(securityAuditLogger)

    // Groupe Device — Runtime policy + aggregation des restrictions.

    val runtimeTrustPolicy: RuntimeTrustPolicy = DefaultRuntimeTrustPolicy()

    /**
     * Applies the runtime trust policy to device trust; it is the first provider given to the USSD
     * execution engine.
     */
    val deviceTrustRestrictionProvider: DeviceTrustRestrictionProvider = DeviceTrustRestrictionProvider(
        deviceTrustService = deviceTrustService,
        policy = runtimeTrustPolicy,
    )

    /**
     * Configuration writes the vault, biometric session and onboarding state and audits the
     * change. It shares cipher, key provider and repositories with the unlock use case.
     */
    val configurePinUseCase = ConfigurePinUseCase(
        biometricAuthenticator = biometricAuthenticator,
        pinCipherProvider = pinCipherProvider,
        pinVaultRepository = pinVaultRepository,
        biometricSessionRepository = biometricSessionRepository,
        keyProvider = keystoreKeyProvider,
        onboardingPrefs = onboardingPrefs,
        securityAuditLogger = securityAuditLogger,
    )

    /**
     * Unlock uses the same cipher, vault and key provider as configuration, plus migration prefs
     * and the metrics collector. It feeds both ExecuteUssdTransactionUseCase and, through it, the
     * execution engine.
     */
    val unlockPinForTransactionUseCase = UnlockPinForTransactionUseCase(
        biometricAuthenticator = biometricAuthenticator,
        pinCipherProvider = pinCipherProvider,
        pinVaultRepository = pinVaultRepository,
        biometricSessionRepository = biometricSessionRepository,
        gatewayMigrationPrefs = gatewayMigrationPrefs,
        keyProvider = keystoreKeyProvider,
        onboardingPrefs = onboardingPrefs,
        securityAuditLogger = securityAuditLogger,
        metricsCollector = securityMetricsCollector,
    )

    /**
     * Clears the biometric session shared with configuration and unlock.
     */
    val clearBiometricSessionUseCase = ClearBiometricSessionUseCase(biometricSessionRepository)

    /**
     * Migration shares the key provider, vault and migration prefs with unlock, so both agree on
     * which keys apply.
     */
    val migrateToGatewayKeystoreUseCase = MigrateToGatewayKeystoreUseCase(
        keystoreKeyProvider = keystoreKeyProvider,
        pinVaultRepository = pinVaultRepository,
        gatewayMigrationPrefs = gatewayMigrationPrefs,
    )

    /**
     * Each of the ten hardcoded catalogs is wrapped with the same override cache, which is also
     * passed to the registry itself. The cache is declared above because property initializers run
     * in order.
     */
    val hardcodedUssdProviderRegistry: UssdProviderRegistry = UssdProviderRegistryImpl(
        catalogs = listOf(
            // ── Ghana ──
            UserOverridableUssdFlowCatalog(MtnGhanaFlowCatalog(), ussdFlowOverrideCache),
            UserOverridableUssdFlowCatalog(MtnMmpGhanaFlowCatalog(), ussdFlowOverrideCache),
            // ── Bénin ──
            UserOverridableUssdFlowCatalog(MtnBeninFlowCatalog(), ussdFlowOverrideCache),
            UserOverridableUssdFlowCatalog(CeltisBeninFlowCatalog(), ussdFlowOverrideCache),
            UserOverridableUssdFlowCatalog(MoovBeninFlowCatalog(), ussdFlowOverrideCache),
            // ── Togo / Côte d'Ivoire / Burkina Faso ──
            UserOverridableUssdFlowCatalog(MtnTogoFlowCatalog(), ussdFlowOverrideCache),
            UserOverridableUssdFlowCatalog(MtnCoteDIvoireFlowCatalog(), ussdFlowOverrideCache),
            UserOverridableUssdFlowCatalog(MoovCoteDIvoireFlowCatalog(), ussdFlowOverrideCache),
            UserOverridableUssdFlowCatalog(MoovBurkinaFasoFlowCatalog(), ussdFlowOverrideCache),
            UserOverridableUssdFlowCatalog(OrangeBurkinaFasoFlowCatalog(), ussdFlowOverrideCache),
        ),
        overrideCache = ussdFlowOverrideCache,
    )

    /**
     * Typed as the concrete class because UssdFlowSyncService takes it as
     * ServerBackedUssdProviderRegistry. Cached server flows come from the flow cache and
     * sync-state DAOs, with the hardcoded registry as fallback.
     */
    val ussdProviderRegistry: ServerBackedUssdProviderRegistry =
        ServerBackedUssdProviderRegistry(
            hardcodedFallback = hardcodedUssdProviderRegistry,
            ussdFlowCacheDao = ussdFlowCacheDao,
            syncStateDao = ussdPairSyncStateDao,
        )

    /**
     * Three entries keyed by country and a carrier string. Response parsers are given the
     * country's currency code, while the confirmation parsers below get its ISO code. A pair not
     * listed here has no parser in this registry.
     */
    val ussdResponseParserRegistry = UssdResponseParserRegistry(
        listOf(
            UssdResponseParserRegistry.Entry(
                Country.GHANA, "MTN",
                MtnUssdResponseParser(
                    Country.GHANA.currencyCode,
                ),
            ),
            UssdResponseParserRegistry.Entry(
                Country.BENIN, "MTN",
                MtnUssdResponseParser(
                    Country.BENIN.currencyCode,
                ),
            ),
            UssdResponseParserRegistry.Entry(
                Country.BENIN, "Moov",
                MoovUssdResponseParser,
            ),
        ),
    )

    // Registry des parsers de confirmation indépendants du template de réponse

    val confirmationParserRegistry = ConfirmationParserRegistry(
        listOf(
            ConfirmationParserRegistry.Entry(
                Country.GHANA, "MTN",
                MtnConfirmationParser(
                    Country.GHANA.isoCode,
                ),
            ),
            ConfirmationParserRegistry.Entry(
                Country.BENIN, "MTN",
                MtnConfirmationParser(
                    Country.BENIN.isoCode,
                ),
            ),
            ConfirmationParserRegistry.Entry(
                Country.BENIN, "Moov",
                MoovConfirmationParser(),
            ),
        ),
    )

    // ── Couche 3 — UssdSessionManager + PinHandoffChannel ────────────

    val ussdSessionManager = UssdSessionManager()

    /**
     * One handoff channel is held by the USSD transaction use case; it is created next to the
     * session manager.
     */
    val pinHandoffChannel = PinHandoffChannel()

    // ── Couche 2 — UssdExecutor + UssdDebugTrace ───────────────

    val ussdExecutor = UssdExecutor()

    /**
     * One trace object passed to the USSD transaction use case.
     */
    val ussdDebugTrace = UssdDebugTrace()

    // ── Couche 4 — Moteur de transactions générique ─────

    val recipientConfirmationPrompter: RecipientConfirmationPrompter = OverlayRecipientConfirmationPrompter(context) { accessibilityOverlayHost }

    /**
     * getDispatcher is a lambda, so the use case reads liveUssdActionDispatcher each time it is
     * called. The field can be filled after construction, and null is returned until it is. The
     * confirmation prompter passed here reads accessibilityOverlayHost the same way through its
     * own lambda.
     */
    val executeUssdTransactionUseCase = ExecuteUssdTransactionUseCase(
        unlockPinForTransactionUseCase = unlockPinForTransactionUseCase,
        transactionRepository = transactionRepository,
        ussdExecutor = ussdExecutor,
        sessionManager = ussdSessionManager,
        pinHandoffChannel = pinHandoffChannel,
        getDispatcher = { liveUssdActionDispatcher },
        debugTrace = ussdDebugTrace,
        deviceOwnerRepository = deviceOwnerRepository,
        organizationRepository = organizationRepository,
        confirmationPrompter = recipientConfirmationPrompter,
        runtimeDeviceRepository = runtimeDeviceRepository,
        diagnosticTraceStore = diagnosticTraceStore,
        referenceGenerator = referenceGenerator,
    )

    /**
     * The lambda adapts the engine's four arguments to the use case and passes jobId by name.
     * Restriction providers are listed device, SIM, station.
     */
    val ussdExecutionEngine: UssdExecutionEngine =
        UssdExecutionEngine(
            executeUssdTransaction = { activity, flow, transaction, jobId ->
                executeUssdTransactionUseCase(activity, flow, transaction, jobId = jobId)
            },
            diagnosticTraceStore = diagnosticTraceStore,
            restrictionProviders = listOf(
                deviceTrustRestrictionProvider,
                simTrustRestrictionProvider,
                stationTrustRestrictionProvider,
            ),
        )

    /**
     * Resolves the SIM for a slot through simInfoProvider; carrier keyword resolution and the
     * active wallet repository both use it.
     */
    val resolveActiveSimForSlotUseCase = ResolveActiveSimForSlotUseCase(simInfoProvider)

    // Résout le carrier name canonique de la carte SIM active.

    val resolveSimCarrierKeywordUseCase = ResolveSimCarrierKeywordUseCase(
        simNetworkAssociationRepository = simNetworkAssociationRepository,
        resolveActiveSimForSlotUseCase = resolveActiveSimForSlotUseCase,
    )

    /**
     * Active profiles come from network profiles joined with SIM associations. The active wallet
     * repository and the USSD flow sync service both read them.
     */
    val getActiveNetworkProfilesUseCase = GetActiveNetworkProfilesUseCase(
        networkProfileRepository = networkProfileRepository,
        simNetworkAssociationRepository = simNetworkAssociationRepository,
    )

    /**
     * Resolves SIM context from SIM info, associations, profiles and the cached flow DAO.
     */
    val simContextResolver = SimContextResolver(
        simInfoProvider = simInfoProvider,
        simNetworkAssociationRepository = simNetworkAssociationRepository,
        networkProfileRepository = networkProfileRepository,
        flowCache = ussdFlowCacheDao,
    )

    /**
     * Eligibility is decided from the resolved SIM context together with profiles and
     * associations.
     */
    val getEligibleNetworkProfilesUseCase = GetEligibleNetworkProfilesUseCase(
        simContextResolver = simContextResolver,
        networkProfileRepository = networkProfileRepository,
        simNetworkAssociationRepository = simNetworkAssociationRepository,
    )

    // Source unique des wallets actifs.

    val activeWalletProfileRepository: ActiveWalletProfileRepository = ActiveWalletProfileRepositoryImpl(
        getActiveNetworkProfilesUseCase = getActiveNetworkProfilesUseCase,
        simNetworkAssociationRepository = simNetworkAssociationRepository,
        pinVaultRepository = pinVaultRepository,
        resolveActiveSimForSlotUseCase = resolveActiveSimForSlotUseCase,
    )

    // Wallet actif partagé, résolu via `activeWalletProfileRepository`.

    val activeWalletContext = ActiveWalletContext(
        activeWalletProfileRepository = activeWalletProfileRepository,
        prefs = ActiveWalletContextPrefs(context),
        scope = containerScope,
    )

    /**
     * Agent access PIN setup spans the access PIN repository, the vault, the active wallets, the
     * cipher, biometrics and lockout auditing.
     */
    val configureAgentAccessPinUseCase: ConfigureAgentAccessPinUseCase = ConfigureAgentAccessPinUseCase(
        agentAccessPinRepository = agentAccessPinRepository,
        pinVaultRepository = pinVaultRepository,
        activeWalletProfileRepository = activeWalletProfileRepository,
        pinCipherProvider = pinCipherProvider,
        biometricAuthenticator = biometricAuthenticator,
        accessPinLockoutAuditUseCase = accessPinLockoutAuditUseCase,
    )

    // ── Session orchestrator V2 ────────────────────────
    // Holder de l'Activity au premier plan
    val foregroundActivityHolder = ForegroundActivityHolder()

    // Résolution du contexte d'exécution d'un job
    val jobExecutionContextResolver = JobExecutionContextResolver(
        networkProfileRepository = networkProfileRepository,
        ussdProviderRegistry = ussdProviderRegistry,
        resolveSimCarrierKeywordUseCase = resolveSimCarrierKeywordUseCase,
        diagnosticTraceStore = diagnosticTraceStore,
        deviceOwnerRepository = deviceOwnerRepository,
        organizationRepository = organizationRepository,
        referenceGenerator = referenceGenerator,
    )

    // Idempotence des jobs déjà traités
    val processedExecutionJobStore: ProcessedExecutionJobStore = RoomProcessedExecutionJobStore(
        database.processedExecutionJobDao()
    )

    // Pont dispatcher → session orchestrator
    val jobExecutionCoordinator = JobExecutionCoordinator(
        jobDispatcher = jobDispatcher,
        executionJobQueue = executionJobQueue,
        contextResolver = jobExecutionContextResolver,
        executionSessionManager = executionSessionManager,
        ussdExecutionEngine = ussdExecutionEngine,
        v2ApiClient = v2ApiClient,
        runtimeDevicePrefs = runtimeDevicePrefs,
        runtimeEventPublisher = runtimeEventPublisher,
        currentActivity = { foregroundActivityHolder.current },
        wakeApp = ::wakeMainActivity,
        processedExecutionJobStore = processedExecutionJobStore,
        diagnosticTraceStore = diagnosticTraceStore,
    )

    // Orchestre register SIM → config → WebSocket → telemetry
    val bootstrapOrchestrator = BootstrapOrchestrator(
        v2ApiClient = v2ApiClient,
        simRegistrationService = simRegistrationService,
        webSocketClient = runtimeWebSocketClient,
        runtimeDevicePrefs = runtimeDevicePrefs,
        runtimeDeviceRepository = runtimeDeviceRepository,
        simInfoProvider = simInfoProvider,
        configService = runtimeConfigService,
        eventDispatcher = webSocketEventDispatcher,
        diagnostics = runtimeDiagnostics,
        jobDispatcher = jobDispatcher,
        jobExecutionCoordinator = jobExecutionCoordinator,
        deviceTelemetryReader = deviceTelemetryReader,
        deviceTrustService = deviceTrustService,
        deviceTrustAuditUseCase = deviceTrustAuditUseCase,
        executionJobQueue = executionJobQueue,
    )

    // Câble les callbacks WS
    init {
        // The assigned-job payload is ignored; each assignment only asks the coordinator to run
        // its next pending job, on containerScope.
        runtimeWebSocketClient.eventDispatcher.onJobAssigned = { _ ->
            containerScope.launch { jobExecutionCoordinator.executeNextPendingJob() }
        }
        // A null job id does nothing; otherwise the dispatcher is asked to cancel that job if it
        // is still queued.
        runtimeWebSocketClient.eventDispatcher.onJobCancelled = { jobId -> jobId?.let(jobDispatcher::cancelIfQueued) }
        // Each connection launches syncOnConnected on containerScope, so the WebSocket callback
        // returns without waiting for the sync.
        runtimeWebSocketClient.onConnected = {
            containerScope.launch {
                bootstrapOrchestrator.syncOnConnected()
            }
        }
    }

    // Auto-certification des SIMs présentes au démarrage : chaque SIM visible
    // est enregistrée (ou mise à jour) en CERTIFIED dans la DB locale.
    init {
        // Runs once per container on containerScope. Anything thrown is caught below, so a failure
        // does not reach the SupervisorJob.
        containerScope.launch {
            try {
                // Any result other than SimSelectionResult.Available, or a null simCards list,
                // ends the coroutine before any write.
                val simCards = (simInfoProvider.getAvailableSims() as? SimSelectionResult.Available)
                    ?.simCards ?: return@launch
                // The trusted SIM table written here is the one CertificationDetector and
                // SwapDetector read.
                val dao = database.trustedSimDao()
                // One timestamp is taken for the whole pass, so new rows get equal creation and
                // update times.
                val now = System.currentTimeMillis()
                for (simInfo in simCards) {
                    // SIM_1 maps to slot 0 and SIM_2 to slot 1. The when has no else branch, so it
                    // must cover every SimSlot value.
                    val logicalSlot = when (simInfo.slot) {
                        SimSlot.SIM_1 -> 0
                        SimSlot.SIM_2 -> 1
                    }
                    // Lookup is by logical slot only, so a different card now in a slot that
                    // already has a row updates that row's status instead of creating a new one.
                    val existing = dao.getByLogicalSlot(logicalSlot)
                    // Example: slot 1 with subscriptionId 3 and no row yet creates id
                    // "self_cert_slot_1_3". The logical slot is passed twice in the constructor
                    // and the row is marked certified.
                    if (existing == null) {
                        // Pas encore de ligne Room → on crée une entité certifiée.
                        val entity = TrustedSimEntity(
                            "self_cert_slot_${logicalSlot}_${simInfo.subscriptionId}",
                            null,
                            null,
                            null,
                            simInfo.carrierName,
                            simInfo.countryIso,
                            simInfo.subscriptionId,
                            logicalSlot,
                            logicalSlot,
                            "PHYSICAL",
                            "SELF_CERTIFICATION",
                            "CERTIFIED",
                            now,
                            now,
                        )
                        // Inserts the new certified row built above.
                        dao.insert(entity)
                        // Logged only when a new row is created.
                        Log.i("AppContainer", "[F6.11] SIM auto-certifiée slot=$logicalSlot carrier=${simInfo.carrierName}")
                    } else if (existing.certificationStatus != "CERTIFIED") {
                        // Ligne existe mais pas CERTIFIED → corriger le status.
                        dao.updateCertificationStatus(existing.simId, "CERTIFIED", now)
                        // Logged only for the status correction; a row already CERTIFIED gets no
                        // write and no log.
                        Log.i("AppContainer", "[F6.11] SIM mise à jour CERTIFIED slot=$logicalSlot carrier=${simInfo.carrierName}")
                    }
                }
                // Forcer le refresh du cache SimTrust après écriture en DB.
                simTrustService.invalidateCache()
                // Reached only after every SIM was handled, once the cache invalidation above has
                // run.
                Log.i("AppContainer", "[F6.11] SIM auto-certification terminée — SimTrust cache invalidé")
            } catch (e: Exception) {
                // Errors are only logged; the SIM rows are left as far as the loop got.
                Log.w("AppContainer", "[F6.11] SIM auto-certification échouée: ${e.message}")
            }
        }
    }

    // ── SMS Transfer Detector — singletons ─────────────────
    val smsEvidenceReader = SmsEvidenceReader(context)

    /**
     * Two SMS parsers. Known SIMs come from simInfoProvider, and merchant accounts come from an
     * in-memory provider. Reconciliation, incoming detection and external detection all share this
     * engine.
     */
    val smsParserEngine = SmsParserEngine(
        parsers = listOf(MoovParser(), MtnParser()),
        knownSimProvider = SimInfoKnownSimProvider(simInfoProvider),
        merchantAccountProvider = InMemoryMerchantAccountProvider(),
    )

    /**
     * Learns contacts into the same contact repository ContactProfileHelper reads.
     */
    val learnContactFromTransactionUseCase = LearnContactFromTransactionUseCase(contactRepository)

    // Réconciliation des transactions en attente

    val reconcilePendingTransactionsUseCase = ReconcilePendingTransactionsUseCase(
        transactionRepository = transactionRepository,
        smsEvidenceReader = smsEvidenceReader,
        learnContactFromTransactionUseCase = learnContactFromTransactionUseCase,
        smsParserEngine = smsParserEngine,
        fundsReservationService = fundsReservationService,
    )

    // Scan et émission des transferts ENTRANTS

    val detectIncomingTransfersUseCase = DetectIncomingTransfersUseCase(
        smsEvidenceReader = smsEvidenceReader,
        incomingTransferEventRepository = incomingTransferEventRepository,
        transactionRepository = transactionRepository,
        latestWalletBalancePrefs = latestWalletBalancePrefs,
        smsParserEngine = smsParserEngine,
        balanceEngine = balanceEngine,
        scanWatermarkStore = incomingTransferScanWatermarkPrefs,
        runtimeEventPublisher = runtimeEventPublisher,
        appVersion = "1.0.0-beta.9",
        networkProfileRepository = networkProfileRepository,
        simInfoProvider = simInfoProvider,
        deviceOwnerRepository = deviceOwnerRepository,
        runtimeDeviceRepository = runtimeDeviceRepository,
    )

    // Réutilise le même SmsParserEngine que la réconciliation (MoovParser/
    // MtnParser).
    val detectExternalTransactionsUseCase = DetectExternalTransactionsUseCase(
        smsEvidenceReader = smsEvidenceReader,
        transactionRepository = transactionRepository,
        smsParserEngine = smsParserEngine,
        scanWatermarkStore = externalTransactionScanWatermarkPrefs,
        networkProfileRepository = networkProfileRepository,
        runtimeEventPublisher = runtimeEventPublisher,
        appVersion = "1.0.0-beta.9",
        simInfoProvider = simInfoProvider,
        deviceOwnerRepository = deviceOwnerRepository,
        runtimeDeviceRepository = runtimeDeviceRepository,
    )

    /**
     * Given the reconciliation, incoming and external detection use cases as triggers, along with
     * balance and execution record engines, the USSD session manager and the Room balance store as
     * wallet balance provider.
     */
    val balanceSynchronizationService = BalanceSynchronizationService(
        balanceEngine = balanceEngine,
        executionRecordEngine = executionRecordEngine,
        pendingReconciliationTrigger = reconcilePendingTransactionsUseCase,
        incomingTransferDetectionTrigger = detectIncomingTransfersUseCase,
        externalTransactionDetectionTrigger = detectExternalTransactionsUseCase,
        ussdSessionManager = ussdSessionManager,
        scope = containerScope,
        walletBalanceProvider = walletBalanceSnapshotStore,
    )

    /**
     * Built from the context only.
     */
    val balanceSynchronizationScheduler = BalanceSynchronizationScheduler(context)

    /**
     * Syncs flows for the active profiles into the same flow cache and sync-state DAOs the
     * server-backed registry reads, and is also given that registry.
     */
    val ussdFlowSyncService = UssdFlowSyncService(
        platformApiClient = platformApiClient,
        platformSessionStore = platformSessionPrefs,
        getActiveNetworkProfilesUseCase = getActiveNetworkProfilesUseCase,
        ussdFlowCacheDao = ussdFlowCacheDao,
        ussdPairSyncStateDao = ussdPairSyncStateDao,
        serverBackedUssdProviderRegistry = ussdProviderRegistry,
    )

    /**
     * Built from the context only.
     */
    val ussdFlowSyncScheduler = UssdFlowSyncScheduler(context)

    /**
     * The callback runs the connectivity sync on containerScope, so the observer does not wait for
     * it.
     */
    val networkConnectivityObserver = NetworkConnectivityObserver(context) {
        // Launched anew on each callback; earlier syncs are not cancelled here.
        containerScope.launch { bootstrapOrchestrator.syncNetworkConnectivity() }
    }

    /**
     * The last repository created and it is built on its own DAO.
     */
    val toolHistoryRepository: ToolHistoryRepository = ToolHistoryRepositoryImpl(toolHistoryDao)

    // Souscriptions aux changements de confiance SIM et station
    init {
        // Registered in the last init block, after bootstrapOrchestrator exists, so every event
        // handed to the observer can be passed on.
        simTrustService.registerObserver(object : SimTrustObserver {
            override fun onSimTrustChanged(event: SimTrustEvent) {
                // Each SIM trust change becomes its own coroutine on containerScope.
                containerScope.launch { bootstrapOrchestrator.handleSimTrustChanged(event) }
            }
        })
        // The station observer follows the same pattern as the SIM observer.
        stationTrustService.registerObserver(object : StationTrustObserver {
            override fun onStationTrustChanged(event: StationTrustEvent) {
                // Each station trust change becomes its own coroutine on containerScope.
                containerScope.launch { bootstrapOrchestrator.handleStationTrustChanged(event) }
            }
        })
    }

    /** Ramène MainActivity au premier plan. */
    private fun wakeMainActivity() {
        // Passed to JobExecutionCoordinator as wakeApp, so the coordinator can bring the app
        // forward.
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is required by Android when starting an activity from a context that is not
            // an Activity; REORDER_TO_FRONT moves an existing MainActivity to the front instead of
            // stacking a new one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        }
        // Started from the context the container was built with.
        context.startActivity(intent)
    }
}
