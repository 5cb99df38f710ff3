package com.galriren.momoassistant.presentation.runtime

import android.app.Application
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.testing.WorkManagerTestInitHelper
import com.galriren.momoassistant.core.security.SystemClockService
import com.galriren.momoassistant.core.security.audit.SecurityAuditLogger
import com.galriren.momoassistant.core.security.policy.DefaultTrustPolicy
import com.galriren.momoassistant.core.security.trust.DeviceTrustCacheImpl
import com.galriren.momoassistant.core.security.trust.DeviceTrustPublisher
import com.galriren.momoassistant.core.security.trust.DeviceTrustReport
import com.galriren.momoassistant.core.security.trust.DeviceTrustServiceImpl
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.core.theme.TgaMomoTheme
import com.galriren.momoassistant.core.ussd.ReferenceGenerator
import com.galriren.momoassistant.core.ussd.ReferenceSequenceProvider
import com.galriren.momoassistant.core.ussd.UssdFlowOverrideCache
import com.galriren.momoassistant.data.local.RoomDiagnosticTraceStore
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.local.prefs.LastBalanceSnapshotPrefs
import com.galriren.momoassistant.data.local.prefs.RuntimeDevicePrefs
import com.galriren.momoassistant.data.repository.DeviceOwnerRepositoryImpl
import com.galriren.momoassistant.data.repository.NetworkProfileRepositoryImpl
import com.galriren.momoassistant.data.repository.OrganizationRepositoryImpl
import com.galriren.momoassistant.data.repository.RuntimeDeviceRepositoryImpl
import com.galriren.momoassistant.data.repository.SimNetworkAssociationRepositoryImpl
import com.galriren.momoassistant.data.repository.UserRepositoryImpl
import com.galriren.momoassistant.data.repository.UssdFlowConfigRepositoryImpl
import com.galriren.momoassistant.data.ussd.UssdProviderRegistryImpl
import com.galriren.momoassistant.domain.model.RuntimeDevice
import com.galriren.momoassistant.domain.model.RuntimeStatus
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.sim.SimCardInfo
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult
import com.galriren.momoassistant.domain.usecase.ResolveActiveSimForSlotUseCase
import com.galriren.momoassistant.domain.usecase.ResolveSimCarrierKeywordUseCase
import com.galriren.momoassistant.domain.usecase.security.DeviceTrustAuditUseCase
import com.galriren.momoassistant.runtime.v2.BootstrapOrchestrator
import com.galriren.momoassistant.runtime.v2.DeviceTelemetryReader
import com.galriren.momoassistant.runtime.v2.ExecutionJobQueue
import com.galriren.momoassistant.runtime.v2.HustlerPayRuntimeEventPublisher
import com.galriren.momoassistant.runtime.v2.HustlerPayV2ApiClient
import com.galriren.momoassistant.runtime.v2.JobDispatcher
import com.galriren.momoassistant.runtime.v2.JobExecutionContextResolver
import com.galriren.momoassistant.runtime.v2.JobExecutionCoordinator
import com.galriren.momoassistant.runtime.v2.RoomProcessedExecutionJobStore
import com.galriren.momoassistant.runtime.v2.RuntimeConfigPrefs
import com.galriren.momoassistant.runtime.v2.RuntimeConfigService
import com.galriren.momoassistant.runtime.v2.RuntimeDiagnostics
import com.galriren.momoassistant.runtime.v2.RuntimeV2HeartbeatScheduler
import com.galriren.momoassistant.runtime.v2.RuntimeWebSocketClient
import com.galriren.momoassistant.runtime.v2.SimRegistrationService
import com.galriren.momoassistant.runtime.v2.WebSocketEventDispatcher
import com.galriren.momoassistant.runtime.v2.engine.ussd.UssdExecutionEngine
import com.galriren.momoassistant.runtime.v2.session.ExecutionSessionManager
import com.galriren.momoassistant.stubs.PlatformServerStandIn
import com.galriren.momoassistant.stubs.StubAndroidKeyStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import com.galriren.momoassistant.waitFor

/** The runtime screen wired as AppContainer wires the runtime, against the runtime server stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class RuntimeScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val ctx: Application = ApplicationProvider.getApplicationContext()
    private val server = PlatformServerStandIn().start()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).build()

    @After fun tearDown() {
        scope.cancel()
        server.close()
        db.close()
    }

    @Test
    fun bootstrapFromTheScreenBringsTheRuntimeOnlineAndResetUnregistersIt() {
        StubAndroidKeyStore.install()
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx)
        val traces = RoomDiagnosticTraceStore(db.diagnosticTraceDao(), scope)
        val prefs = RuntimeDevicePrefs(ctx).apply { clearV2Data(); clearCredentials() }
        val http = OkHttpClient()
        val v2 = HustlerPayV2ApiClient(http, prefs, RuntimeDiagnostics())
        val queue = ExecutionJobQueue()
        val dispatcher = JobDispatcher(v2, prefs, queue, traces)
        val wsEvents = WebSocketEventDispatcher(scope, traces)
        val webSocket = RuntimeWebSocketClient(http, scope, wsEvents)
        val sims = object : SimInfoProvider {
            override fun getAvailableSims() = SimSelectionResult.Available(listOf(SimCardInfo(SimSlot.SIM_1, 1, "MTN", "gh")))
        }
        val devices = RuntimeDeviceRepositoryImpl(db.runtimeDeviceDao())
        val profiles = NetworkProfileRepositoryImpl(db.networkProfileDao())
        val owners = DeviceOwnerRepositoryImpl(db.deviceOwnerDao())
        val trust = DeviceTrustServiceImpl(emptyList(), DefaultTrustPolicy(), DeviceTrustCacheImpl(),
            object : DeviceTrustPublisher { override suspend fun publish(report: DeviceTrustReport) = Unit })
        val engine = UssdExecutionEngine({ _, _, _, _ -> error("no dial expected") }, traces, emptyList())
        val registry = UssdProviderRegistryImpl(emptyList(), UssdFlowOverrideCache(profiles, UssdFlowConfigRepositoryImpl(db.ussdFlowConfigDao()), scope))
        val sessions = ExecutionSessionManager(queue)
        val coordinator = JobExecutionCoordinator(
            dispatcher, queue,
            JobExecutionContextResolver(
                profiles, registry,
                ResolveSimCarrierKeywordUseCase(SimNetworkAssociationRepositoryImpl(db.simNetworkAssociationDao()), ResolveActiveSimForSlotUseCase(sims)),
                traces, owners, OrganizationRepositoryImpl(db.organizationDao()), ReferenceGenerator(ReferenceSequenceProvider(db.referenceSequenceDao())),
            ),
            sessions, engine, v2, prefs, HustlerPayRuntimeEventPublisher(v2, prefs),
            { null }, {}, RoomProcessedExecutionJobStore(db.processedExecutionJobDao()), traces,
        )
        val configService = RuntimeConfigService(v2, RuntimeConfigPrefs(ctx))
        val bootstrap = BootstrapOrchestrator(
            v2, SimRegistrationService(v2, sims), webSocket, prefs, devices, sims, configService, wsEvents, RuntimeDiagnostics(),
            dispatcher, coordinator, DeviceTelemetryReader(ctx), trust,
            DeviceTrustAuditUseCase(SecurityAuditLogger(ctx, owners, devices, UserRepositoryImpl(db.userDao()), SystemClockService())),
            queue,
        )
        server.createAccount("agent@example.com", "secret")
        runBlocking { devices.save(RuntimeDevice(deviceCode = "dev-1", deviceName = "Pixel 8", androidVersion = "14", appVersion = "1.0.0-beta.9")) }
        val vm = RuntimeViewModel(
            devices, prefs, LastBalanceSnapshotPrefs(ctx), bootstrap, webSocket, configService, RuntimeV2HeartbeatScheduler(ctx),
            dispatcher, sessions, engine, profiles, registry, coordinator,
        )
        compose.setContent { TgaMomoTheme { RuntimeScreen(vm, onBack = {}, onOpenDiagnostics = {}) } }

        // Credentials are required before anything is sent.
        compose.onNode(hasClickAction() and hasText("Bootstrap")).performClick()
        compose.onNodeWithText("Email et mot de passe requis pour le Bootstrap.").assertExists()

        compose.onNode(hasSetTextAction() and hasText("URL du serveur")).performTextInput(server.baseUrl)
        compose.onNode(hasSetTextAction() and hasText("Email")).performTextInput("agent@example.com")
        compose.onNode(hasSetTextAction() and hasText("Mot de passe")).performTextInput("secret")
        compose.onNode(hasClickAction() and hasText("Bootstrap")).performClick()
        compose.waitFor(1500) { vm.uiState.value.isBootstrapped && !vm.uiState.value.isBusy }

        val state = vm.uiState.value
        assertEquals(null, state.errorMessage)
        assertEquals(server.runtimes.values.single().id, state.runtimeId)
        assertEquals(RuntimeStatus.ONLINE, state.device?.status)
        assertEquals(
            listOf(DiagStatus.GREEN, DiagStatus.GREEN, DiagStatus.GREEN, DiagStatus.GREEN),
            with(state.diagnostics) { listOf(registered, websocket, configDownloaded, bootstrapDone) },
        )
        compose.onAllNodesWithText(state.runtimeId).fetchSemanticsNodes().single()
        // The periodic runtime heartbeat is scheduled once the bootstrap succeeded.
        assertFalse(androidx.work.WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("runtime_v2_heartbeat").get().isEmpty())

        compose.onNodeWithText("Réinitialiser le Runtime").performScrollTo().performClick()
        compose.onNodeWithText("Réinitialiser").performClick()
        compose.waitFor(1500) { !vm.uiState.value.isBootstrapped && !vm.uiState.value.isBusy }
        assertEquals(RuntimeStatus.UNREGISTERED, runBlocking { devices.getCurrentOnce() }!!.status)
        assertEquals(listOf("—", false), listOf(vm.uiState.value.runtimeId, webSocket.isConnected))
    }
}
