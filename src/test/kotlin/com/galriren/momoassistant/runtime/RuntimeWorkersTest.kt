/*
 * Runs each background worker through TgaRuntimeWorkerFactory, built from a real AppContainer
 * whose platform API base URL is set to the PlatformServerStandIn by system property. WorkManager
 * is initialised for tests. onboard() logs in, registers the device and stores tokens, station and
 * device credentials in the session prefs, the state the workers read. The tests then run a worker
 * and check what reached the server or the container's repositories. Because the factory and the
 * assertions use the same container, a worker's local writes are visible to the test.
 */
package com.galriren.momoassistant.runtime

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.galriren.momoassistant.core.di.AppContainer
import com.galriren.momoassistant.core.finance.balance.BalanceSynchronizationWorker
import com.galriren.momoassistant.core.sms.SmsReconciliationWorker
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.ussd.RemoteUssdFlowCatalog
import com.galriren.momoassistant.data.ussd.UssdFlowSyncWorker
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.SimNetworkAssociation
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.presentation.runtime.RuntimeViewModel
import com.galriren.momoassistant.runtime.platform.HeartbeatWorker
import com.galriren.momoassistant.runtime.platform.PlatformApiClientImpl
import com.galriren.momoassistant.runtime.platform.SecurityLockSyncWorker
import com.galriren.momoassistant.runtime.platform.TransactionSyncWorker
import com.galriren.momoassistant.runtime.v2.BootstrapResult
import com.galriren.momoassistant.runtime.v2.RuntimeV2HeartbeatWorker
import com.galriren.momoassistant.stubs.PlatformServerStandIn
import com.galriren.momoassistant.stubs.StubAndroidKeyStore
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Every background worker, made by TgaRuntimeWorkerFactory from AppContainer, run against the stand-in. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class RuntimeWorkersTest {
    private val ctx: Application = ApplicationProvider.getApplicationContext()
    private val server = PlatformServerStandIn().start()
    private val container: AppContainer
    private val factory: TgaRuntimeWorkerFactory

    /**
     * The key store, the base-URL property and test WorkManager are all set up before AppContainer
     * is built, so anything the container reads or schedules while it is constructed finds them in
     * place.
     */
    init {
        StubAndroidKeyStore.install()
        System.setProperty(PlatformApiClientImpl.BASE_URL_PROPERTY, server.baseUrl)
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx)
        container = AppContainer(ctx)
        factory = TgaRuntimeWorkerFactory(
            container.reconcilePendingTransactionsUseCase, container.detectIncomingTransfersUseCase,
            container.detectExternalTransactionsUseCase, container.bootstrapOrchestrator, container.balanceSynchronizationService,
            container.transactionSyncUseCase, container.platformHeartbeatUseCase, container.platformBalanceSyncUseCase,
            container.commissionEngine, container.platformCommissionSyncUseCase, container.securityLockSyncUseCase,
            container.ussdFlowSyncService,
        )
    }

    /**
     * The property is JVM-wide, so it is cleared so as not to reach later test classes.
     */
    @After fun tearDown() {
        System.clearProperty(PlatformApiClientImpl.BASE_URL_PROPERTY)
        server.close()
    }

    /**
     * startWork().get() blocks the test until the worker's future completes and returns its
     * Result.
     */
    private inline fun <reified W : ListenableWorker> run(): ListenableWorker.Result =
        TestListenableWorkerBuilder<W>(ctx).setWorkerFactory(factory).build()
            .startWork().get()

    /** What device login leaves behind: user tokens, station, device credentials. */
    private fun onboard(): PlatformServerStandIn.Account {
        // single() fails unless the account has exactly one station, and the !! fails if device
        // registration returns null.
        val account = server.createAccount("agent@example.com", "secret")
        val api = container.platformApiClient
        val login = api.login(account.email, "secret".toCharArray(), "dev-1")
        val station = api.fetchMe(login.accessToken).stations.single()
        val device = api.registerDevice(login.accessToken, station.id, "dev-1", "Pixel 8")!!
        with(container.platformSessionPrefs) {
            saveAccessToken(login.accessToken)
            saveRefreshToken(login.refreshToken)
            saveStationId(station.id)
            saveDeviceCredentials(device.deviceId, device.deviceToken, null)
        }
        return account
    }

    /** A published flow definition that dials [code] and captures the result. */
    private fun flow(code: String) = JSONArray().put(JSONObject().put("type", "Dial").put("ussdCode", code)).put(JSONObject().put("type", "CaptureResult"))

    /**
     * The first run succeeds with nothing to send. The null check after onboard shows that login
     * and registration alone leave no heartbeat, so the later timestamp comes from the second run.
     */
    @Test fun heartbeatIsSkippedBeforeOnboardingAndSentAfter() {
        assertEquals(ListenableWorker.Result.success(), run<HeartbeatWorker>())
        onboard()
        assertNull(server.devices.values.single().lastHeartbeatAt)
        run<HeartbeatWorker>()
        assertNotNull(server.devices.values.single().lastHeartbeatAt)
    }

    /**
     * Sixty transactions for the server's organization and one for an unknown uuid make 61
     * unsynced, sent as batches of 50 and 11. uid-0 is already on the server and 59 are new,
     * giving 60. Only the foreign one stays unsynced locally, so it is the one the server held
     * back.
     */
    @Test fun unsyncedTransactionsGoInBatchesOf50AndAcceptedOrDuplicateAreMarkedSynced() = runBlocking {
        onboard()
        val repo = container.transactionRepository
        // Uses the uuid of the server's only organization; single() checks that it is the only
        // one.
        val ours = container.organizationRepository.insert(Organization(name = "Org", uuid = server.organizations.keys.single()))
        val foreign = container.organizationRepository.insert(Organization(name = "Other", uuid = "org-elsewhere"))
        repeat(60) {
            repo.insert(Transaction(transactionType = TransactionType.CASH_IN, amount = 10.0 + it, organizationId = ours,
                transactionUid = "uid-$it", reference = "REF-$it", status = TransactionStatus.SUCCESS))
        }
        repo.insert(Transaction(transactionType = TransactionType.CASH_OUT, amount = 5.0, organizationId = foreign,
            transactionUid = "uid-foreign", reference = "REF-F", status = TransactionStatus.SUCCESS))
        server.transactions["uid-0"] = JSONObject().put("status", "SUCCESS") // already known: DUPLICATE_IGNORED

        run<TransactionSyncWorker>()

        assertEquals(listOf(50, 11), server.transactionBatches)
        assertEquals(60, server.transactions.size)
        assertEquals(listOf("uid-foreign"), repo.getUnsynced().map { it.transactionUid })
    }

    /**
     * The flag is set on the server account after onboarding; the worker must fetch it into the
     * session prefs.
     */
    @Test fun securityLockFlagIsFetchedAndCached() {
        onboard().securityLockEnabled = true
        run<SecurityLockSyncWorker>()
        assertTrue(container.platformSessionPrefs.getSecurityLockEnabled())
    }

    /**
     * The MTN profile tied to SIM_1 gives the sync a GH / MTN pair to fetch.
     */
    @Test fun flowCatalogIsWrittenAndNeitherTamperedNorOlderVersionsReplaceIt() = runBlocking {
        onboard()
        val profileId = container.networkProfileRepository.insert(
            NetworkProfile(name = "MTN GH", country = Country.GHANA, operatorLabel = "MTN", baseCode = "*170#", isDefault = true, createdAt = 0))
        container.simNetworkAssociationRepository.save(SimNetworkAssociation(SimSlot.SIM_1, profileId, 0))
        // A separate handle on the app database, used to read the flow cache table the worker
        // writes.
        val cache = AppDatabase.create(ctx).ussdFlowCacheDao()

        server.publishFlow("GH", "MTN", "CASH_IN", 2, flow("*170*2#"))
        run<UssdFlowSyncWorker>()
        assertEquals(2, cache.getActiveFlows("GH", "MTN").single().version)

        // Version 3 comes with a checksum passed in by the test, and version 1 is older than the
        // cached 2; after both runs, version 2 must still be active.
        server.publishFlow("GH", "MTN", "CASH_IN", 3, flow("*170*3#"), checksum = "sha256:" + "0".repeat(64))
        run<UssdFlowSyncWorker>()
        server.publishFlow("GH", "MTN", "CASH_IN", 1, flow("*170*1#"))
        run<UssdFlowSyncWorker>()
        assertEquals(2, cache.getActiveFlows("GH", "MTN").single().version)
    }

    @Test fun twoOperatorsOfOneCountryEachKeepTheirServerCatalog() = runBlocking {
        onboard()
        // Two GH operators on SIM_1 and SIM_2, each with its own published flow. The inserted id
        // is copied into the profile so the association and the registry lookup use it.
        val profiles = listOf(SimSlot.SIM_1 to "MTN", SimSlot.SIM_2 to "Telecel").map { (slot, operator) ->
            val profile = NetworkProfile(name = "$operator GH", country = Country.GHANA, operatorLabel = operator, baseCode = "*110#", isDefault = false, createdAt = 0)
            server.publishFlow("GH", operator, "CASH_IN", 1, flow("*110#"))
            profile.copy(id = container.networkProfileRepository.insert(profile))
                .also { container.simNetworkAssociationRepository.save(SimNetworkAssociation(slot, it.id, 0)) }
        }
        run<UssdFlowSyncWorker>()
        // The operator label is the assertion message, so a failure names the operator whose
        // catalog was lost.
        profiles.forEach { assertTrue(it.operatorLabel, container.ussdProviderRegistry.getCatalog(it) is RemoteUssdFlowCatalog) }
    }

    @Test fun balanceRuntimeHeartbeatAndSmsWorkersRun() = runBlocking {
        onboard()
        // The manual commission of 12.5 has to reach the server as the two-decimal string 12.50.
        container.commissionEngine.recordManualCheck(12.5, "SIM_1-1", 1, System.currentTimeMillis())
        assertEquals(ListenableWorker.Result.success(), run<BalanceSynchronizationWorker>())
        assertEquals("12.50", server.commissions.values.single().getString("verifiedCommission"))

        assertEquals(ListenableWorker.Result.success(), run<SmsReconciliationWorker>())

        // The runtime v2 base URL lives in runtimeDevicePrefs, apart from the platform API
        // property, so it is set before bootstrap.
        container.runtimeDevicePrefs.setBaseUrl(server.baseUrl)
        with(container) { // the Runtime screen's view model, which creates the device record
            RuntimeViewModel(
                runtimeDeviceRepository, runtimeDevicePrefs, lastBalanceSnapshotPrefs, bootstrapOrchestrator, runtimeWebSocketClient,
                runtimeConfigService, runtimeV2HeartbeatScheduler, jobDispatcher, executionSessionManager, ussdExecutionEngine,
                networkProfileRepository, ussdProviderRegistry, jobExecutionCoordinator, platformDeviceCode,
            )
            // Up to 200 rounds of 10 ms looper time for the view model to create the device
            // record.
            repeat(200) { if (runtimeDeviceRepository.getCurrentOnce() == null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
        }
        assertEquals(BootstrapResult.Completed, container.bootstrapOrchestrator.bootstrap("agent@example.com", "secret"))
        // The heartbeat sent during bootstrap is cleared, so a non-null value after the worker can
        // come only from RuntimeV2HeartbeatWorker.
        val runtime = server.runtimes.values.single().apply { lastHeartbeat = null }
        assertEquals(ListenableWorker.Result.success(), run<RuntimeV2HeartbeatWorker>())
        assertNotNull(runtime.lastHeartbeat)
    }
}
