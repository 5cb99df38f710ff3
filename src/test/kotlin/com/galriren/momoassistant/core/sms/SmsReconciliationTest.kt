/*
 * Runs SMS reconciliation end to end: received messages enqueue SmsReconciliationWorker through
 * WorkManager, and the worker settles a pending cash-in, records an incoming transfer and updates
 * the balance. The fields build real repositories, the parser, the balance engine and the
 * reservation service over one in-memory Room database and app preferences, and share them between
 * the reconcile, incoming and external use cases. The worker factory gives those same instances to
 * every worker, so the test can inspect the database afterwards. setUp runs before each test,
 * installing the test WorkManager with a synchronous executor, granting READ_SMS and installing
 * the inbox that receive writes to.
 */
package com.galriren.momoassistant.core.sms

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.galriren.momoassistant.core.finance.balance.BalanceEngine
import com.galriren.momoassistant.core.finance.records.ExecutionRecordEngine
import com.galriren.momoassistant.core.finance.reservation.FundsReservationResult
import com.galriren.momoassistant.core.finance.reservation.FundsReservationService
import com.galriren.momoassistant.core.finance.reservation.RoomTransactionRunner
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.local.prefs.BalanceSnapshotPrefs
import com.galriren.momoassistant.data.local.prefs.LatestWalletBalancePrefs
import com.galriren.momoassistant.data.local.prefs.SmsScanWatermarkPrefs
import com.galriren.momoassistant.data.repository.ContactRepositoryImpl
import com.galriren.momoassistant.data.repository.DeviceOwnerRepositoryImpl
import com.galriren.momoassistant.data.repository.IncomingTransferEventRepositoryImpl
import com.galriren.momoassistant.data.repository.NetworkProfileRepositoryImpl
import com.galriren.momoassistant.data.repository.TransactionRepositoryImpl
import com.galriren.momoassistant.data.sim.SimInfoProviderImpl
import com.galriren.momoassistant.data.sim.SubscriptionManagerSimHardwareProvider
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.usecase.DetectExternalTransactionsUseCase
import com.galriren.momoassistant.domain.usecase.DetectIncomingTransfersUseCase
import com.galriren.momoassistant.domain.usecase.LearnContactFromTransactionUseCase
import com.galriren.momoassistant.domain.usecase.ReconcilePendingTransactionsUseCase
import com.galriren.momoassistant.runtime.v2.RuntimeEventPublisher
import com.galriren.momoassistant.stubs.SmsInboxStandIn
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class SmsReconciliationTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
    private val transactions = TransactionRepositoryImpl(db.transactionDao())
    private val reader = SmsEvidenceReader(app)
    private val parser = SmsParserEngine(listOf(MtnParser(), MoovParser()), InMemoryKnownSimProvider(), InMemoryMerchantAccountProvider())
    private val balance = BalanceEngine(BalanceSnapshotPrefs(app))
    private val reservations = FundsReservationService(balance, ExecutionRecordEngine(db.executionRecordDao()), db.fundsReservationDao(), RoomTransactionRunner(db))
    private val contacts = ContactRepositoryImpl(db.contactDao())
    /**
     * Collects only each published event's type, for the final assertion.
     */
    private val published = mutableListOf<String>()
    private val publisher = object : RuntimeEventPublisher {
        override fun publish(eventType: String, eventVersion: Int, payload: Map<String, Any?>) { published += eventType }
    }
    private val sims = SimInfoProviderImpl(app, SubscriptionManagerSimHardwareProvider(app))
    private val owners = DeviceOwnerRepositoryImpl(db.deviceOwnerDao())
    private val profiles = NetworkProfileRepositoryImpl(db.networkProfileDao())
    /**
     * Reconciliation gets the reservation service, so settling a pending transaction also settles
     * its reservation, as the EXECUTED check shows.
     */
    private val reconcile = ReconcilePendingTransactionsUseCase(transactions, reader, LearnContactFromTransactionUseCase(contacts), parser, reservations)
    /**
     * Incoming and external detection each get their own watermark prefs, keyed incoming and
     * external.
     */
    private val incoming = DetectIncomingTransfersUseCase(
        reader, IncomingTransferEventRepositoryImpl(db.incomingTransferEventDao()), transactions, LatestWalletBalancePrefs(app), parser,
        balance, SmsScanWatermarkPrefs(app, "incoming"), publisher, "test", profiles, sims, owners,
    )
    private val external = DetectExternalTransactionsUseCase(
        reader, transactions, parser, SmsScanWatermarkPrefs(app, "external"), profiles, publisher, "test", sims, owners,
    )

    /** Builds the worker as the app's worker factory does. */
    private val workers = object : WorkerFactory() {
        // Builds SmsReconciliationWorker for any class name, with the three use cases defined
        // above.
        override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker =
            SmsReconciliationWorker(appContext, workerParameters, reconcile, incoming, external)
    }

    private lateinit var inbox: SmsInboxStandIn

    @Before
    fun setUp() {
        // WorkManager must already use this factory and a synchronous executor when SMS arrive,
        // because each received SMS enqueues a reconciliation run.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setWorkerFactory(workers).setExecutor(SynchronousExecutor()).build())
        // Reading the inbox needs READ_SMS; the second test revokes it and grants it again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS)
        inbox = SmsInboxStandIn.install()
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun smsReceivedReconcilesThePendingCashInAndDetectsTheIncomingTransfer() = runBlocking {
        val now = System.currentTimeMillis()
        val reference = "MA-TGA-BJ050324-0001"
        // A manual balance of 50,000 recorded two minutes ago for sim-1 gives the 5,000
        // reservation below its funds.
        balance.recordManualCheck(50_000.0, "sim-1", 1, now - 120_000)
        // The cast throws unless the reservation succeeded under the transaction's reference.
        val held = reservations.canReserve("sim-1", 5_000.0, reference) as FundsReservationResult.Reserved
        // The USSD outcome never came back: the cash-in stays PENDING, its reservation held.
        val pendingId = transactions.insert(
            Transaction(transactionType = TransactionType.CASH_IN, amount = 5_000.0, phoneNumber = "22997000001",
                country = Country.BENIN, reference = reference, status = TransactionStatus.PENDING, createdAt = now - 60_000),
        )
        // Links the reservation to the pending row so reconciliation can settle both.
        reservations.attachTransaction(held.reservation.reference, pendingId)

        // The Depot SMS repeats the pending reference after Ref:, which ties it to the pending
        // cash-in.
        inbox.receive(app, "MobileMoney", "Depot 5,000F a KOFFI Jean (22997000001) 2024-03-05 10:00:00 Ref: $reference Solde : 45,000F ID : 111222", now - 30_000)
        // An unrelated incoming Transfert from another number.
        inbox.receive(app, "MobileMoney", "Transfert 2,000F de AMA Kofi (22996000002) 2024-03-05 10:01:00 Message: merci. Solde : 47,000F ID : 987654321", now - 20_000)
        // Runs queued main-looper tasks so the SMS broadcasts are delivered and the work gets
        // enqueued.
        shadowOf(Looper.getMainLooper()).idle()
        // Each SMS_RECEIVED enqueued one reconciliation run; both end in success.
        withTimeout(30_000) {
            // Polls every 100 ms until exactly two runs are listed under the worker's class-name
            // tag and both have SUCCEEDED; after 30 seconds the timeout fails the test.
            while (WorkManager.getInstance(app).getWorkInfosByTag(SmsReconciliationWorker::class.java.name).get()
                    .map { it.state } != listOf(WorkInfo.State.SUCCEEDED, WorkInfo.State.SUCCEEDED)) delay(100)
        }

        val reconciled = transactions.getById(pendingId)!!
        // The pending cash-in is now SUCCESS and points at the Depot SMS's ID:-prefixed reference.
        assertEquals(listOf(TransactionStatus.SUCCESS, "ID:111222"), listOf(reconciled.status, reconciled.resolvedByExternalSmsId))
        // Its reservation has moved to EXECUTED.
        assertEquals("EXECUTED", db.fundsReservationDao().getByReference(reference)!!.status)
        // The contact is learned from the reconciled transaction's phone number.
        assertEquals(listOf("22997000001"), contacts.getAll().first().map { it.phone })
        // The "Depot" SMS is the app's own cash-in: no external transaction is added for it.
        assertEquals(emptyList<Transaction>(), transactions.getByType(TransactionType.EXTERNAL_TRANSACTION).first())

        // The Transfert becomes exactly one incoming transfer carrying the SMS's amount, id, name
        // and phone.
        val transfer = transactions.getByType(TransactionType.INCOMING_TRANSFER).first().single()
        assertEquals(listOf<Any?>(2_000.0, "987654321", "AMA Kofi", "22996000002", TransactionStatus.SUCCESS),
            listOf(transfer.amount, transfer.reference, transfer.contactName, transfer.phoneNumber, transfer.status))
        // The balance is the 47,000 Solde from the later SMS, replacing the 50,000 manual value.
        assertEquals(47_000.0, balance.current()!!.verifiedBalance, 0.0)
        // Exactly one event, of type SmsParsed, was published in total.
        assertEquals(listOf("SmsParsed"), published)
    }

    @Test
    fun smsReceivedWhileReadingWasDeniedIsFoundOnceItIsGranted() = runBlocking {
        val twoHoursAgo = System.currentTimeMillis() - 2 * 3_600_000
        inbox.receive(app, "MobileMoney", "Transfert 2,000F de AMA Kofi (22996000002) 2024-03-05 10:01:00 Message: merci. Solde : 47,000F ID : 987654321", twoHoursAgo)
        // A merchant-internal sender, which the external detector records as an external
        // transaction.
        inbox.receive(app, "MobileMoney", "Transfert 5,000F de TRANS GHANA ACCESS P2M (22997000001) 2024-03-01 10:15:00 Solde : 25,000F ID : 42", twoHoursAgo)
        // Scans run while READ_SMS is denied raise no error here, and the assertions below show
        // they leave both messages to be found later.
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS)
        incoming.detectForSync()
        external.detectForSync()

        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS)
        incoming.detectForSync()
        external.detectForSync()
        // Each message is recorded once, by the detector for its own type.
        assertEquals(listOf("987654321"), transactions.getByType(TransactionType.INCOMING_TRANSFER).first().map { it.reference })
        assertEquals(listOf("42"), transactions.getByType(TransactionType.EXTERNAL_TRANSACTION).first().map { it.reference })
    }
}
