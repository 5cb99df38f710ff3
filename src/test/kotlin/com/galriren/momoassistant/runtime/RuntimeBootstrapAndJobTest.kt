/*
 * Runs the runtime's bootstrap and one server-assigned job end to end, with collaborators built by
 * hand: an in-memory Room database, one fake SIM, a root detector switched by the rooted flag and
 * a USSD engine that must never dial, all calling a PlatformServerStandIn made anew for each test
 * instance. bootstrapped() creates the server account, lets RuntimeViewModel create the device
 * record and then runs bootstrap. The job test routes JOB_ASSIGNED to the coordinator, drops trust
 * to LOW, enqueues a job and polls the server for its report and runtime event. tearDown stops the
 * socket, the scope, the server and the database, in that order.
 */
package com.galriren.momoassistant.runtime

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.core.security.SystemClockService
import com.galriren.momoassistant.core.security.audit.SecurityAuditLogger
import com.galriren.momoassistant.core.security.integrity.ThreatDetector
import com.galriren.momoassistant.core.security.policy.DefaultRuntimeTrustPolicy
import com.galriren.momoassistant.core.security.policy.DefaultTrustPolicy
import com.galriren.momoassistant.core.security.policy.DeviceTrustRestrictionProvider
import com.galriren.momoassistant.core.security.trust.DetectorPriority
import com.galriren.momoassistant.core.security.trust.DetectorType
import com.galriren.momoassistant.core.security.trust.DeviceTrustCacheImpl
import com.galriren.momoassistant.core.security.trust.DeviceTrustPublisher
import com.galriren.momoassistant.core.security.trust.DeviceTrustReport
import com.galriren.momoassistant.core.security.trust.DeviceTrustServiceImpl
import com.galriren.momoassistant.core.security.trust.ThreatSignal
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.core.ussd.ReferenceGenerator
import com.galriren.momoassistant.core.ussd.ReferenceSequenceProvider
import com.galriren.momoassistant.core.ussd.UssdFlowCatalog
import com.galriren.momoassistant.core.ussd.UssdProviderRegistry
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
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.RuntimeStatus
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.sim.SimCardInfo
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult
import com.galriren.momoassistant.domain.model.ussd.UssdFlow
import com.galriren.momoassistant.domain.model.ussd.UssdFlowStep
import com.galriren.momoassistant.domain.model.ussd.UssdProvider
import com.galriren.momoassistant.domain.usecase.ResolveActiveSimForSlotUseCase
import com.galriren.momoassistant.domain.usecase.ResolveSimCarrierKeywordUseCase
import com.galriren.momoassistant.domain.usecase.security.DeviceTrustAuditUseCase
import com.galriren.momoassistant.presentation.runtime.RuntimeViewModel
import com.galriren.momoassistant.runtime.v2.BootstrapOrchestrator
import com.galriren.momoassistant.runtime.v2.BootstrapResult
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
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The runtime's bootstrap and its server-assigned jobs, wired as AppContainer wires them, against
 * the runtime server stand-in.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class RuntimeBootstrapAndJobTest {
    private val ctx: Application = ApplicationProvider.getApplicationContext()
    private val server = PlatformServerStandIn().start()
    /**
     * A SupervisorJob keeps one failed coroutine from cancelling its siblings. The IO dispatcher
     * moves this work off the test thread, which is why the flags below are volatile.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Robolectric runs the test body on the main looper thread, so Room's main-thread check is
     * switched off for the direct DAO calls the tests make.
     */
    private val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).allowMainThreadQueries().build()
    /**
     * Properties initialise in declaration order, so the key store is installed before the prefs,
     * clients and trust service below are built.
     */
    private val keyStore = StubAndroidKeyStore.install()
    private val traceStore = RoomDiagnosticTraceStore(db.diagnosticTraceDao(), scope)
    /**
     * The base URL is set before HustlerPayV2ApiClient is built from these prefs, so the v2 calls
     * target the server object.
     */
    private val devicePrefs = RuntimeDevicePrefs(ctx).apply { setBaseUrl(server.baseUrl) }
    private val diagnostics = RuntimeDiagnostics()
    private val http = OkHttpClient()
    private val v2 = HustlerPayV2ApiClient(http, devicePrefs, diagnostics)
    /**
     * This one queue is handed to the dispatcher, the coordinator, bootstrap and every
     * ExecutionSessionManager in this class.
     */
    private val queue = ExecutionJobQueue()
    private val dispatcher = JobDispatcher(v2, devicePrefs, queue, traceStore)
    private val wsEvents = WebSocketEventDispatcher(scope, traceStore)
    private val webSocket = RuntimeWebSocketClient(http, scope, wsEvents)
    /**
     * Exactly one SIM is available, in SIM_1 with label MTN and country gh; the bootstrap test
     * expects the server to hold it as MTN_GH and ACTIVE.
     */
    private val sims = object : SimInfoProvider {
        override fun getAvailableSims() = SimSelectionResult.Available(listOf(SimCardInfo(SimSlot.SIM_1, 1, "MTN", "gh")))
    }
    private val runtimeDevices = RuntimeDeviceRepositoryImpl(db.runtimeDeviceDao())
    private val profiles = NetworkProfileRepositoryImpl(db.networkProfileDao())
    private val owners = DeviceOwnerRepositoryImpl(db.deviceOwnerDao())

    /** Device trust as the policy sees it: a rooted device scores 0, i.e. LOW. */
    @Volatile private var rooted = false
    /**
     * The single ROOT detector reports DEVICE_ROOTED only while rooted is true, and the publisher
     * discards reports. Results pass through DeviceTrustCacheImpl, so after flipping rooted the
     * job test invalidates the cache.
     */
    private val trust = DeviceTrustServiceImpl(
        detectors = listOf(object : ThreatDetector {
            override val detectorType = DetectorType.ROOT
            override val priority = DetectorPriority.CRITICAL
            override suspend fun detect() = if (rooted) listOf(ThreatSignal.DEVICE_ROOTED) else emptyList()
        }),
        policy = DefaultTrustPolicy(),
        cache = DeviceTrustCacheImpl(),
        publisher = object : DeviceTrustPublisher { override suspend fun publish(report: DeviceTrustReport) = Unit },
    )
    /**
     * Written by the engine's dial function, which may run off the test thread; volatile so the
     * final assertFalse sees the write.
     */
    @Volatile private var dialled = false
    /**
     * A dial attempt sets dialled and then throws an IllegalStateException through error(). The
     * only restriction provider checks device trust, and the job test expects it to block before
     * any dial.
     */
    private val engine = UssdExecutionEngine(
        { _, _, _, _ -> dialled = true; error("no dial expected") },
        traceStore,
        listOf(DeviceTrustRestrictionProvider(trust, DefaultRuntimeTrustPolicy())),
    )
    /**
     * Every profile gets a catalog whose provider is built from the profile's country, operator
     * label and base code. Every transaction, whatever its type, maps to the same flow: dial
     * *170#, send the amount, capture the result.
     */
    private val registry = object : UssdProviderRegistry {
        override fun getCatalog(profile: NetworkProfile) = object : UssdFlowCatalog {
            override val provider = UssdProvider(profile.country, profile.operatorLabel, profile.baseCode)
            override fun getFlow(transaction: Transaction) =
                UssdFlow(transaction.transactionType, listOf(UssdFlowStep.Dial("*170#"), UssdFlowStep.SendAmount, UssdFlowStep.CaptureResult))
        }
    }
    /**
     * get() returns the activity without running its lifecycle; the coordinator receives it
     * through the { host } lambda below.
     */
    private val host: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).get()
    /**
     * The outcome of each job goes to RoomProcessedExecutionJobStore, which the job test reads
     * back by job id.
     */
    private val coordinator = JobExecutionCoordinator(
        dispatcher, queue,
        JobExecutionContextResolver(
            profiles, registry,
            ResolveSimCarrierKeywordUseCase(SimNetworkAssociationRepositoryImpl(db.simNetworkAssociationDao()), ResolveActiveSimForSlotUseCase(sims)),
            traceStore, owners, OrganizationRepositoryImpl(db.organizationDao()), ReferenceGenerator(ReferenceSequenceProvider(db.referenceSequenceDao())),
        ),
        ExecutionSessionManager(queue), engine, v2, devicePrefs, HustlerPayRuntimeEventPublisher(v2, devicePrefs),
        { host }, {}, RoomProcessedExecutionJobStore(db.processedExecutionJobDao()), traceStore,
    )
    /**
     * Bootstrap shares the trust service with the engine's restriction provider. One rooted flag
     * therefore sets both the heartbeat trust level read in the bootstrap test and the block in
     * the job test.
     */
    private val bootstrap = BootstrapOrchestrator(
        v2, SimRegistrationService(v2, sims), webSocket, devicePrefs, runtimeDevices, sims,
        RuntimeConfigService(v2, RuntimeConfigPrefs(ctx)), wsEvents, diagnostics, dispatcher, coordinator,
        DeviceTelemetryReader(ctx), trust,
        DeviceTrustAuditUseCase(SecurityAuditLogger(ctx, owners, runtimeDevices, UserRepositoryImpl(db.userDao()), SystemClockService())),
        queue,
    )

    /**
     * The socket is closed while the scope is still alive, and the scope's coroutines are
     * cancelled before the server and database they use are closed.
     */
    @After fun tearDown() {
        webSocket.disconnect()
        scope.cancel()
        server.close()
        db.close()
    }

    private fun bootstrapped(): BootstrapResult = runBlocking {
        server.createAccount("agent@example.com", "secret")
        // Opening the Runtime screen creates the device record.
        RuntimeViewModel(
            runtimeDevices, devicePrefs, LastBalanceSnapshotPrefs(ctx), bootstrap, webSocket, RuntimeConfigService(v2, RuntimeConfigPrefs(ctx)),
            RuntimeV2HeartbeatScheduler(ctx), dispatcher, ExecutionSessionManager(queue), engine, profiles, registry, coordinator, "dev-1",
        )
        // The device record appears only as the main looper runs. Each round idles the looper for
        // 10 ms until the record exists, at most 200 rounds (2,000 ms of looper time); bootstrap
        // then runs either way.
        repeat(200) { if (runtimeDevices.getCurrentOnce() == null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
        bootstrap.bootstrap("agent@example.com", "secret")
    }

    /**
     * With rooted false, trust is HIGH and bootstrap reaches step 9. single() also checks that
     * exactly one runtime and one node were registered.
     */
    @Test fun bootstrapRunsItsNineStepsToOnline() {
        assertEquals(BootstrapResult.Completed, bootstrapped())

        assertEquals("STEP 9 ONLINE", diagnostics.state.value.lastSuccessfulStep)
        val runtime = server.runtimes.values.single()
        assertEquals(devicePrefs.getRuntimeId(), runtime.id)
        assertEquals(server.nodes.values.single().id, devicePrefs.getNodeId())
        assertEquals("1.0.0-beta.9", runtime.version)
        // By the time bootstrap returns, a heartbeat carrying the trust level under deviceTrust
        // has reached the server.
        assertEquals("HIGH", runtime.lastHeartbeat!!.getJSONObject("deviceTrust").getString("level"))
        assertEquals("MTN_GH", runtime.sims.single().getString("providerCode"))
        assertEquals("ACTIVE", runtime.sims.single().getString("status"))
        assertTrue(webSocket.isConnected)
        assertEquals(RuntimeStatus.ONLINE, runBlocking { runtimeDevices.getCurrentOnce() }!!.status)
    }

    @Test fun jobAssignedIsPolledAndRefusedUnderLowTrustAndItsOutcomeReported() {
        assertEquals(BootstrapResult.Completed, bootstrapped())
        runBlocking {
            // The profile's providerCode MTN_GH is the code the job is enqueued with below.
            profiles.insert(NetworkProfile(name = "MTN GH", country = Country.GHANA, operatorLabel = "MTN", baseCode = "*170#", isDefault = true, createdAt = 0, providerCode = "MTN_GH"))
        }
        // AppContainer's JOB_ASSIGNED wiring.
        wsEvents.onJobAssigned = { coordinator.executeNextPendingJob() }
        // Trust drops only after bootstrap has completed under HIGH, so only the job's execution
        // sees LOW.
        rooted = true
        trust.invalidateCache() // re-read at execution time

        val jobId = server.enqueueJob(devicePrefs.getRuntimeId()!!, "CASH_IN", "MTN_GH", "0241234567", 50.0)
        var report: org.json.JSONObject? = null
        // Waits for at most 400 rounds of a looper idle and a 25 ms sleep, about 10 s, and stops
        // early only once the job has a report and at least one runtime event exists. Reads take
        // the server's monitor while the server handles requests.
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            report = synchronized(server) { server.jobs.getValue(jobId).report }
            if (report != null && synchronized(server) { server.runtimeEvents.isNotEmpty() }) break
            Thread.sleep(25)
        }

        // The job is reported FAILED with the policy reason, and the processed-job store records
        // the same outcome.
        assertEquals("FAILED", report!!.getString("status"))
        assertEquals("Blocked by policy: LOW_TRUST", report.getJSONObject("executionResult").getString("reason"))
        assertFalse(dialled)
        val event = synchronized(server) { server.runtimeEvents.values.single() }
        assertEquals("TransactionCompleted", event.getString("eventType"))
        assertEquals(jobId, event.getJSONObject("payload").getString("jobId"))
        assertEquals("FAILED", runBlocking { db.processedExecutionJobDao().findByJobId(jobId) }!!.outcome)
        assertFalse("LOW device trust drops the runtime socket", webSocket.isConnected)
    }
}
