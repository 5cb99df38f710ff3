package com.galriren.momoassistant.core.finance

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galriren.momoassistant.core.finance.balance.BalanceConfidence
import com.galriren.momoassistant.core.finance.balance.BalanceEngine
import com.galriren.momoassistant.core.finance.balance.BalanceSource
import com.galriren.momoassistant.core.finance.balance.ProjectedBalanceCalculator
import com.galriren.momoassistant.core.finance.balance.SimAttributionConfidence
import com.galriren.momoassistant.core.finance.balance.SimResolver
import com.galriren.momoassistant.core.finance.commission.CommissionEngine
import com.galriren.momoassistant.core.finance.records.ExecutionRecord
import com.galriren.momoassistant.core.finance.records.ExecutionRecordEngine
import com.galriren.momoassistant.core.finance.records.ExecutionRecordType
import com.galriren.momoassistant.core.sms.MtnParser
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.local.prefs.BalanceSnapshotPrefs
import com.galriren.momoassistant.data.local.prefs.CommissionSnapshotPrefs
import com.galriren.momoassistant.domain.model.SmsRecord
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class BalanceAndCommissionTest {
    private val context: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun smsAndManualReadingsAreVersionedAndAttributedToTheResolvedSim() {
        val resolver = object : SimResolver {
            override fun resolveSimId(givenSimId: String?, subscriptionId: Int?) =
                givenSimId ?: subscriptionId?.let { "SIM_1_$it" }
        }
        val engine = BalanceEngine(BalanceSnapshotPrefs(context), simResolver = resolver)
        val parser = MtnParser()
        fun read(body: String, at: Long, subId: Int?) = engine.recordSmsReading(parser.parse(SmsRecord(body, at, null, subId)))

        assertNull(read("Bonjour", 1_000L, 5))
        val sms = read("Cash In made for GHS 20.00 to AMA. Current Balance: GHS 480.00", 2_000L, 5)!!
        assertEquals(
            listOf("SIM_1_5", 5, 480.0, BalanceSource.SMS, 2_000L, 1L, SimAttributionConfidence.VERIFIED, BalanceConfidence.VERIFIED),
            listOf(sms.simId, sms.subscriptionId, sms.verifiedBalance, sms.source, sms.verifiedAtMillis, sms.version,
                sms.simAttributionConfidence, sms.confidence),
        )
        val manual = engine.recordManualCheck(500.0, null, null, 3_000L)
        assertEquals(listOf(null, 2L, SimAttributionConfidence.UNKNOWN, BalanceSource.MANUAL_CHECK),
            listOf(manual.simId, manual.version, manual.simAttributionConfidence, manual.source))
        // An older reading still gets the next version but does not replace the stored one.
        assertEquals(3L, engine.recordManualCheck(1.0, "SIM_2", null, 2_500L).version)
        assertEquals(500.0 to 2L, engine.current()!!.let { it.verifiedBalance to it.version })
        // An untagged legacy snapshot is reported for whichever SIM is asked for.
        assertEquals("SIM_2", engine.current("SIM_2")!!.simId)
        engine.recordManualCheck(600.0, "SIM_1_5", 5, 4_000L)
        assertNull(engine.current("SIM_2"))
        assertEquals(600.0, engine.current("SIM_1_5")!!.verifiedBalance, 0.0)
    }

    @Test
    fun commissionChecksAreVersionedAndKeepTheNewest() {
        val engine = CommissionEngine(CommissionSnapshotPrefs(context))
        assertNull(engine.current())
        val first = engine.recordManualCheck(120.0, "SIM_1_5", 5, 5_000L)
        assertEquals(listOf(1L, SimAttributionConfidence.VERIFIED, BalanceConfidence.VERIFIED),
            listOf(first.version, first.simAttributionConfidence, first.confidence))
        val older = engine.recordManualCheck(90.0, null, null, 4_000L)
        assertEquals(2L to SimAttributionConfidence.UNKNOWN, older.version to older.simAttributionConfidence)
        assertEquals(120.0 to "SIM_1_5", engine.current()!!.let { it.verifiedCommission to it.simId })
        // The version counts from the stored snapshot, so the skipped older check leaves no gap.
        assertEquals(2L, engine.recordManualCheck(150.0, null, null, 6_000L).version)
        assertEquals(150.0, engine.snapshotFlow.value!!.verifiedCommission, 0.0)
    }

    @Test
    fun projectedBalanceSubtractsUnresolvedReservationsOfTheSnapshotSim() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        val records = ExecutionRecordEngine(db.executionRecordDao())
        fun rec(sim: String, type: ExecutionRecordType, amount: Double, ref: String) =
            runBlocking { records.record(ExecutionRecord(simId = sim, type = type, amount = amount, reference = ref, timestampMillis = 1L)) }
        assertEquals(1L, rec("S1", ExecutionRecordType.RESERVATION, 700.0, "R1").id)
        rec("S1", ExecutionRecordType.RESERVATION, 400.0, "R2")
        rec("S1", ExecutionRecordType.RESERVATION, 250.0, "R3")
        rec("S1", ExecutionRecordType.EXECUTION, 250.0, "R3")
        rec("S2", ExecutionRecordType.RESERVATION, 999.0, "R4")
        // A record on another SIM resolves a reservation only in the all-SIM view.
        rec("S2", ExecutionRecordType.RELEASE, 0.0, "R2")
        assertEquals(setOf("R1", "R2"), records.activeReservations("S1").map { it.reference }.toSet())
        assertEquals(setOf("R1", "R4"), records.allActiveReservations().map { it.reference }.toSet())

        val engine = BalanceEngine(BalanceSnapshotPrefs(context))
        val snapshot = engine.recordManualCheck(1000.0, "S1", null, 10L)
        val projected = ProjectedBalanceCalculator.compute(snapshot, records.allActiveReservations(), 20L)
        // Only holds on the snapshot's SIM count; the S2 hold is left out.
        assertEquals(listOf(1000.0, 700.0, 300.0, 20L), projected.let { listOf(it.verifiedBalance, it.heldAmount, it.availableBalance, it.computedAtMillis) })
        // A snapshot without a SIM counts every hold, and the result is not floored at zero.
        val anySim = ProjectedBalanceCalculator.compute(snapshot.copy(simId = null), records.activeReservations("S1"), 20L)
        assertEquals(-100.0, anySim.availableBalance, 0.0)
        db.close()
    }
}
