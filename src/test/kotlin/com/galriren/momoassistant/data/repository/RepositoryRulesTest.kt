/*
 * Checks repository rules over an in-memory Room database. It covers when
 * TransactionRepositoryImpl accepts or rejects a status update and when it asks for a sync. It
 * also covers how UssdFlowConfigRepositoryImpl keeps one override per profile and type, and how
 * CountryProfileRepositoryImpl judges a SIM's country against an organization. Rejected update
 * outcomes carry the row as it is actually stored, which the test reads to prove nothing was
 * written.
 */
package com.galriren.momoassistant.data.repository

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.TransactionUpdateOutcome
import com.galriren.momoassistant.domain.model.sim.SimCardInfo
import com.galriren.momoassistant.domain.model.ussd.UssdFlowConfig
import com.galriren.momoassistant.domain.repository.CompatibilityReason
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class RepositoryRulesTest {
    /**
     * JUnit 4 creates a new test instance for every test method, so each test starts from its own
     * empty database, which close() releases.
     */
    private val db = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext(), AppDatabase::class.java
    ).build()

    @After
    fun close() = db.close()

    @Test
    fun transactionUpdateOutcomes() = runBlocking {
        var syncRequests = 0
        // The lambda counts sync requests, letting the test see which writes ask for one.
        val repo = TransactionRepositoryImpl(db.transactionDao()) { syncRequests++ }
        fun pending(uid: String) = Transaction(
            transactionType = TransactionType.CASH_OUT, amount = 100.0, reference = uid, transactionUid = uid,
        )
        // insert returns the row id, which is copied into the model so that later updates target
        // the stored row.
        val a = pending("a").copy(id = repo.insert(pending("a")))
        val b = pending("b").copy(id = repo.insert(pending("b")))
        val c = pending("c").copy(id = repo.insert(pending("c")))
        // Each insert asks for exactly one sync.
        assertEquals(3, syncRequests)

        // PENDING -> SUCCESS is written, requests a sync and puts the row back among the unsynced.
        db.transactionDao().markSynced(a.id, 1, "PENDING")
        val done = a.copy(status = TransactionStatus.SUCCESS)
        // sms-1 is the external evidence id recorded with this resolution; it is what blocks the
        // conflict further down.
        assertEquals(TransactionUpdateOutcome.Persisted(done), repo.update(done, "sms-1"))
        assertEquals(4, syncRequests)
        assertEquals(TransactionStatus.SUCCESS, repo.getById(a.id)!!.status)
        assertEquals(listOf("a", "b", "c"), repo.getUnsynced().map { it.transactionUid }.sorted())

        // A settled row is never overwritten by another status.
        val late = repo.update(a.copy(status = TransactionStatus.FAILED))
        // The rejection returns the stored row, which is still SUCCESS.
        assertEquals(TransactionStatus.SUCCESS, (late as TransactionUpdateOutcome.RejectedByConcurrentWriter).actualPersistedTransaction.status)

        // The same SMS cannot resolve a second transaction; b stays PENDING.
        val conflict = repo.update(b.copy(status = TransactionStatus.SUCCESS), "sms-1")
        conflict as TransactionUpdateOutcome.RejectedByExternalEvidenceConflict
        assertEquals("sms-1" to TransactionStatus.PENDING, conflict.conflictingExternalId to conflict.actualPersistedTransaction.status)
        // The count is still 4 because a rejected update asks for no sync.
        assertEquals(4, syncRequests)

        // A retry carrying the status already stored is accepted.
        val failed = c.copy(status = TransactionStatus.FAILED)
        assertEquals(TransactionUpdateOutcome.Persisted(failed), repo.update(failed))
        // Sending the identical update again is accepted again, so retries are idempotent.
        assertEquals(TransactionUpdateOutcome.Persisted(failed), repo.update(failed))
    }

    @Test
    fun ussdFlowOverrideIsReplacedPerProfileAndTypeAndResetDeletesIt() = runBlocking {
        val repo = UssdFlowConfigRepositoryImpl(db.ussdFlowConfigDao())
        repo.save(UssdFlowConfig(networkProfileId = 7, transactionType = TransactionType.CASH_IN, steps = listOf("*170#", "1"), updatedAt = 1))
        // This save replaces the first CASH_IN override instead of adding a row, as the count of 2
        // from getAll confirms.
        repo.save(UssdFlowConfig(networkProfileId = 7, transactionType = TransactionType.CASH_IN, steps = listOf("*170#", "2", "{PIN}"), updatedAt = 2))
        // An empty step list is stored and read back as empty, not as a missing override.
        repo.save(UssdFlowConfig(networkProfileId = 7, transactionType = TransactionType.CASH_OUT, steps = emptyList(), updatedAt = 3))

        assertEquals(listOf("*170#", "2", "{PIN}"), repo.getOverride(7, TransactionType.CASH_IN)!!.steps)
        assertEquals(2, repo.getAll().first().size)
        // Reset removes only the CASH_IN row; the CASH_OUT override stays.
        repo.resetToDefault(7, TransactionType.CASH_IN)
        assertNull(repo.getOverride(7, TransactionType.CASH_IN))
        assertEquals(emptyList<String>(), repo.getOverride(7, TransactionType.CASH_OUT)!!.steps)
    }

    @Test
    fun simCountryCompatibilityWithTheOrganization() {
        val repo = CountryProfileRepositoryImpl()
        // Only the SIM's countryIso changes between cases.
        fun sim(iso: String?) = SimCardInfo(SimSlot.SIM_1, 1, "MTN", countryIso = iso)
        val org = Organization(name = "Org", primaryCountry = Country.GHANA, secondaryCountry = Country.TOGO)
        fun reason(sim: SimCardInfo, organization: Organization?) =
            repo.resolveCompatibility(sim, organization).let { it.ready to it.reason }

        assertEquals(false to CompatibilityReason.NO_ORGANIZATION, reason(sim("GH"), null))
        assertEquals(false to CompatibilityReason.NO_COUNTRY_CONFIGURED, reason(sim("GH"), Organization(name = "Org")))
        // A SIM with no country is treated as ready.
        assertEquals(true to CompatibilityReason.READY, reason(sim(null), org))
        // The ISO code is trimmed and compared without regard to case, so " tg " matches the
        // secondary country TOGO.
        assertEquals(true to CompatibilityReason.READY, reason(sim(" tg "), org))
        // BJ is neither the primary nor the secondary country, so the SIM is not allowed.
        assertEquals(false to CompatibilityReason.COUNTRY_NOT_ALLOWED, reason(sim("BJ"), org))
    }
}
