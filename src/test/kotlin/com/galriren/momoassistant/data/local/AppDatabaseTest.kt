/*
 * Exercises AppDatabase and its DAOs under Robolectric. Most tests use a fresh in-memory database
 * that is opened before each test and closed after it. The version test instead works on the real
 * tga_momo.db file through AppDatabase.create, and deletes that file before and after. Each DAO
 * test inserts rows, then checks ordering, filtering and update rules through the query results.
 */
package com.galriren.momoassistant.data.local

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.core.diagnostics.DiagnosticSource
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.local.entity.ContactEntity
import com.galriren.momoassistant.data.local.entity.DiagnosticTraceEntity
import com.galriren.momoassistant.data.local.entity.FundsReservationEntity
import com.galriren.momoassistant.data.local.entity.NetworkProfileEntity
import com.galriren.momoassistant.data.local.entity.SimNetworkAssociationEntity
import com.galriren.momoassistant.data.local.entity.UssdFlowCacheEntity
import com.galriren.momoassistant.data.local.mapper.toEntity
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class AppDatabaseTest {
    /**
     * This is the application context that Robolectric supplies; it is used both for the in-memory
     * builds and for the file-based database.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Replaced in open() before every test, so no test sees another test's rows.
     */
    private lateinit var db: AppDatabase

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    }

    @After
    fun close() = db.close()

    @Test
    fun createOpensTheFileAtVersion51WithAll29TablesAndKeepsRowsAcrossAnUpgrade() = runBlocking {
        // Removes any leftover file, so that create builds the schema from scratch instead of
        // opening an older file.
        context.deleteDatabase("tga_momo.db")
        var fileDb = AppDatabase.create(context)
        val sql = fileDb.openHelper.writableDatabase
        assertEquals(51, sql.version)
        // Counts user tables and leaves out the bookkeeping tables that Android, SQLite and Room
        // add, so 29 counts entity tables only.
        val tables = sql.query(
            "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' " +
                "AND name NOT IN ('android_metadata', 'sqlite_sequence', 'room_master_table')"
        ).use { it.moveToFirst(); it.getInt(0) }
        assertEquals(29, tables)
        // Takes sequence 1 for ORG on 20240101; the row this leaves behind is what the upgrade
        // must keep.
        fileDb.referenceSequenceDao().nextSequence("ORG", "20240101")
        fileDb.close()

        // A file left at version 50 goes through MIGRATION_50_51 and keeps its rows.
        val path = context.getDatabasePath("tga_momo.db").path
        // The version is set through plain SQLite, outside Room, so the next create finds a file
        // at version 50.
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use { it.version = 50 }
        fileDb = AppDatabase.create(context)
        // A result of 2 shows the pre-upgrade row survived; if the row were lost, the sequence
        // would restart at 1.
        assertEquals(2, fileDb.referenceSequenceDao().nextSequence("ORG", "20240101"))
        assertEquals(51, fileDb.openHelper.readableDatabase.version)
        fileDb.close()
        context.deleteDatabase("tga_momo.db")
        // deleteDatabase returns a Boolean; ending on Unit keeps runBlocking, and so the test
        // method, returning Unit as JUnit expects.
        Unit
    }

    @Test
    fun transactionsByStatusDateRangeAndSyncFlag() = runBlocking {
        val dao = db.transactionDao()
        fun tx(uid: String, status: TransactionStatus, at: Long, amount: Double, fee: Double) = Transaction(
            transactionType = TransactionType.CASH_IN, amount = amount, fee = fee, status = status,
            createdAt = at, reference = uid, transactionUid = uid,
        ).toEntity()
        dao.insert(tx("a", TransactionStatus.SUCCESS, 1_000, 1000.0, 10.0))
        dao.insert(tx("b", TransactionStatus.FAILED, 2_000, 500.0, 5.0))
        dao.insert(tx("c", TransactionStatus.SUCCESS, 3_000, 200.0, 2.0))
        // Only d's id is kept. d is PENDING at 9_000, which is outside the summary range below.
        val pendingId = dao.insert(tx("d", TransactionStatus.PENDING, 9_000, 50.0, 1.0))

        // Only SUCCESS rows are returned, so the FAILED b is excluded; c, inserted later and with
        // the later createdAt, comes before a.
        assertEquals(listOf("c", "a"), dao.getByStatus("SUCCESS").first().map { it.transactionUid })
        // Inclusive bounds: a..c; volume counts SUCCESS only, commission sums every fee.
        val summary = dao.getSummary(1_000, 3_000).first()!!
        assertEquals(3, summary.count)
        assertEquals(1200.0, summary.volume, 0.0)
        assertEquals(17.0, summary.commission, 0.0)
        assertEquals(listOf(2, 1, 0), listOf(summary.successCount, summary.failedCount, summary.pendingCount))

        assertEquals(4, dao.getUnsynced().size)
        // Marking d synced at 10_000 removes it from getUnsynced and stores that time in syncedAt.
        dao.markSynced(pendingId, 10_000, "PENDING")
        assertEquals(listOf("a", "b", "c"), dao.getUnsynced().map { it.transactionUid }.sorted())
        assertEquals(10_000L, dao.getById(pendingId)!!.syncedAt)
    }

    @Test
    fun contactsSearchAndFavourites() = runBlocking {
        val dao = db.contactDao()
        fun contact(name: String, phone: String, favorite: Boolean) = ContactEntity(
            name = name, phone = phone, country = "GHANA", operator = "MTN", type = "CLIENT",
            favorite = favorite, createdAt = 0,
        )
        val anna = dao.insert(contact("Anna", "0241", false))
        dao.insert(contact("bob", "0555", true))
        dao.insert(contact("Carl", "0242", false))

        // The favourite bob comes first, then the others by name.
        assertEquals(listOf("bob", "Anna", "Carl"), dao.getAll().first().map { it.name })
        // The caller supplies the LIKE wildcards. The pattern matches phone numbers (0241, 0242)
        // as well as names (nn in Anna).
        assertEquals(listOf("Anna", "Carl"), dao.search("%024%").first().map { it.name })
        assertEquals(listOf("Anna"), dao.search("%nn%").first().map { it.name })
        // Flips Anna's favourite flag; getFavorites then lists both favourites by name.
        dao.toggleFavorite(anna)
        assertEquals(listOf("Anna", "bob"), dao.getFavorites().first().map { it.name })
    }

    @Test
    fun networkProfilesSortIgnoringCaseAndSimAssociationsKeepOneRowPerSlot() = runBlocking {
        val profiles = db.networkProfileDao()
        val mtn = profiles.insert(
            NetworkProfileEntity(
                name = "MTN", country = "GHANA", operatorLabel = "MTN", baseCode = "*170#",
                isDefault = true, createdAt = 0, providerCode = "MTN_GH",
            )
        )
        profiles.insert(
            NetworkProfileEntity(name = "airtel", country = "GHANA", operatorLabel = "AT", baseCode = "*110#", isDefault = false, createdAt = 0)
        )
        // airtel sorts before MTN only when case is ignored, because uppercase letters come first
        // in plain byte order.
        assertEquals(listOf("airtel", "MTN"), profiles.getAllSync().map { it.name })
        // The provider code lookup also ignores case: mtn_gh finds MTN_GH.
        assertEquals(mtn, profiles.findByProviderCode("mtn_gh")?.id)

        val associations = db.simNetworkAssociationDao()
        associations.upsert(SimNetworkAssociationEntity("SIM_1", mtn, 1, null))
        associations.upsert(SimNetworkAssociationEntity("SIM_2", mtn, 1, null))
        // A second upsert for SIM_1 replaces its row. SIM_2 keeps a separate row even though it
        // points at the same profile, so rows are keyed by slot.
        associations.upsert(SimNetworkAssociationEntity("SIM_1", null, 2, "8923"))
        assertEquals(
            setOf(SimNetworkAssociationEntity("SIM_1", null, 2, "8923"), SimNetworkAssociationEntity("SIM_2", mtn, 1, null)),
            associations.getAll().first().toSet(),
        )
    }

    @Test
    fun fundsReservationsActiveForSimAndResolution() = runBlocking {
        val dao = db.fundsReservationDao()
        fun reservation(ref: String, status: String, at: Long, sim: String = "SIM_1") = FundsReservationEntity(
            reference = ref, transactionId = null, simId = sim, amount = 100.0, status = status,
            createdAtMillis = at, resolvedAtMillis = null,
        )
        dao.insert(reservation("R2", "RESERVED", 2))
        dao.insert(reservation("R1", "TIMEOUT", 1))
        dao.insert(reservation("R0", "COMMITTED", 0))
        dao.insert(reservation("R3", "UNRESOLVED", 3, sim = "SIM_2"))
        // Neither COMMITTED R0 nor R3 on SIM_2 is returned. RESERVED and TIMEOUT count as active
        // and are listed oldest first, R1 at 1 before R2 at 2.
        assertEquals(listOf("R1", "R2"), dao.getActiveForSim("SIM_1").map { it.reference })

        dao.updateTransactionId("R2", 42)
        // RELEASED ends the reservation and sets resolvedAtMillis to 5; updateTransactionId first
        // links it to 42 so it can be found by that id.
        dao.updateStatus("R2", "RELEASED", 5)
        assertEquals(listOf("R1"), dao.getActiveForSim("SIM_1").map { it.reference })
        val resolved = dao.getByTransactionId(42)!!
        assertEquals("R2" to 5L, resolved.reference to resolved.resolvedAtMillis)
        assertEquals("RELEASED", dao.getByReference("R2")!!.status)
    }

    @Test
    fun diagnosticTracesOrderBySequenceAndPruneByRecordingTime() = runBlocking {
        val dao = db.diagnosticTraceDao()
        // coroutineScope waits for any work the store launches in it, so the rows exist before
        // they are read back.
        coroutineScope {
            val store = RoomDiagnosticTraceStore(dao, this)
            store.record("CHK-012", DiagnosticSource.COORDINATOR, "OK", traceId = "t1", payload = mapOf("k" to "v"))
            store.record("CHK-003", DiagnosticSource.COORDINATOR, "OK", traceId = "t1")
            store.record("CHK-A1", DiagnosticSource.WEBSOCKET, "OK", traceId = "t1")
        }
        val traces = dao.getByTraceId("t1")
        // sequenceIndex is derived from the checkpoint id: CHK-012 gives 12 and CHK-003 gives 3,
        // while CHK-A1, whose suffix is not all digits, gives 0. The traces come back in ascending
        // order of that index.
        assertEquals(listOf(0, 3, 12), traces.map { it.sequenceIndex })
        val payload = JSONObject(traces.last().payloadJson!!)
        // The stored JSON adds schemaVersion 1 beside the caller's own entries.
        assertEquals(1 to "v", payload.getInt("schemaVersion") to payload.getString("k"))

        fun trace(id: String, at: Long) = DiagnosticTraceEntity(
            checkpointId = id, sequenceIndex = 1, source = "DISPATCHER", traceId = null, jobId = "j",
            executionSessionId = null, status = "OK", durationMs = null, payloadJson = null,
            recordedAt = at, createdAt = at,
        )
        dao.insert(trace("old", 100))
        dao.insert(trace("edge", 200))
        dao.insert(trace("new", 300))
        // Deletes rows recorded strictly before 200; edge, recorded at exactly 200, survives.
        dao.pruneOlderThan(200)
        assertEquals(setOf("edge", "new"), dao.getByJobId("j").map { it.checkpointId }.toSet())
        // Rows by source come back newest first.
        assertEquals(listOf("new", "edge"), dao.getBySource("DISPATCHER", 10).map { it.checkpointId })
    }

    @Test
    fun ussdFlowCacheActivatesOneVersionAndEvictsTheDeprecated() = runBlocking {
        val dao = db.ussdFlowCacheDao()
        fun flow(id: String, version: Int, status: String) = UssdFlowCacheEntity(
            id = id, country = "GH", operatorLabel = "MTN", operation = "CASH_IN", version = version,
            status = status, definitionJson = "[]", checksum = "x", lastSyncedAt = 0,
        )
        dao.upsert(flow("v1", 1, "ACTIVE"))
        dao.upsert(flow("v2", 2, "DEPRECATED"))
        // Activating v2 demotes the previously ACTIVE v1, leaving a single active version for this
        // country, operator and operation.
        dao.activateVersion("GH", "MTN", "CASH_IN", "v2")
        assertEquals(listOf("v2"), dao.getActiveFlows("GH", "MTN").map { it.id })
        assertEquals("v1", dao.getDeprecated("GH", "MTN", "CASH_IN")?.id)
        // Eviction deletes the deprecated v1 and leaves the active v2.
        dao.evictDeprecated("GH", "MTN", "CASH_IN")
        assertNull(dao.getById("v1"))
        assertEquals(listOf("v2"), dao.getAllActive().map { it.id })
    }
}
