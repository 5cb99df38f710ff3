/*
 * Exercises the SIM trust detectors and service against an in-memory Room database under
 * Robolectric. The trust helper inserts a trusted-SIM row whose operator and certification status
 * vary per test. The swap and certification detectors read that row through trustedSimDao, and the
 * swap detector writes swap rows of the kind the flapping detector counts. The last test wires
 * both detectors into SimTrustServiceImpl with a SimInfoProvider backed by a captured var, so each
 * evaluate call sees whatever that variable holds at that moment.
 */
package com.galriren.momoassistant.core.security

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.galriren.momoassistant.core.security.sim.DefaultSimTrustPolicy
import com.galriren.momoassistant.core.security.sim.SimCertificationStatus
import com.galriren.momoassistant.core.security.sim.SimThreatSignal
import com.galriren.momoassistant.core.security.sim.SimTrustCacheImpl
import com.galriren.momoassistant.core.security.sim.SimTrustLevel
import com.galriren.momoassistant.core.security.sim.SimTrustPublisherImpl
import com.galriren.momoassistant.core.security.sim.SimTrustServiceImpl
import com.galriren.momoassistant.core.security.sim.detectors.CertificationDetector
import com.galriren.momoassistant.core.security.sim.detectors.FlappingDetector
import com.galriren.momoassistant.core.security.sim.detectors.SwapDetector
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.data.local.database.AppDatabase
import com.galriren.momoassistant.data.local.entity.security.SimSwapEntity
import com.galriren.momoassistant.data.local.entity.security.TrustedSimEntity
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.sim.SimCardInfo
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.time.Duration.Companion.hours

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SimTrustTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own in-memory
     * database and starts empty; close releases it afterwards.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>(), AppDatabase::class.java).build()
    /**
     * SIM 1 with carrier MTN and lowercase country bj; the assertions below show it is reported as
     * slot 0 and matches a trusted row stored with country BJ, so the country comparison ignores
     * case.
     */
    private val mtnInSlot1 = SimCardInfo(SimSlot.SIM_1, 11, "MTN", "bj")

    @After fun close() = db.close()

    /**
     * Every call inserts the same sim-1 row with old ICCID 8922901; when called twice in one test,
     * the detectors go by the status passed last, as the certification test's final check shows.
     */
    private suspend fun trust(operator: String, status: SimCertificationStatus) = db.trustedSimDao().insert(
        TrustedSimEntity("sim-1", "8922901", null, null, operator, "BJ", 11, 0, 0, "PHYSICAL", "LOCAL", status.name, null, 0L),
    )

    @Test
    fun swapDetectorComparesOperatorAndCountryWithTheTrustedSimAndRecordsTheSwap() = runBlocking {
        val swap = SwapDetector(db.trustedSimDao(), db.simSwapDao()) { 5_000L }
        assertEquals(emptyList<SimThreatSignal>(), swap.detect(listOf(mtnInSlot1)).triggerSignals) // nothing trusted yet

        // The stored operator is lowercase with a trailing space, yet the next check on carrier
        // MTN raises no signal, so the detector ignores case and surrounding whitespace when
        // comparing.
        trust("mtn ", SimCertificationStatus.CERTIFIED)
        assertEquals(emptyList<SimThreatSignal>(), swap.detect(listOf(mtnInSlot1)).triggerSignals)
        // A SIM that matches the trusted one writes no swap row.
        assertEquals(0, db.simSwapDao().countSwapsSince(0, 0))

        // Changing only the carrier to Moov counts as a replacement: the result carries
        // SIM_REPLACED, flags slot 0 in rawState and stores a swap row whose old ICCID is the
        // trusted one.
        val moov = swap.detect(listOf(mtnInSlot1.copy(carrierName = "Moov")))
        assertEquals(listOf(SimThreatSignal.SIM_REPLACED), moov.triggerSignals)
        assertEquals("true", moov.rawState["slot_0_swap_detected"])
        assertEquals(listOf("8922901"), db.simSwapDao().getSwapsForSlot(0).map { it.oldIccid })
        // A country change alone, TG against BJ, also raises SIM_REPLACED.
        assertEquals(listOf(SimThreatSignal.SIM_REPLACED), swap.detect(listOf(mtnInSlot1.copy(countryIso = "TG"))).triggerSignals)
    }

    @Test
    fun flappingDetectorCountsSwapsInsideTheWindowOnly() = runBlocking {
        // Hour 100 in milliseconds, large enough that subtracting 30 hours still leaves a positive
        // time.
        val now = 100L * 3_600_000L
        // At most two swaps are allowed in a 24-hour window that ends at the fixed clock value
        // now.
        val flapping = FlappingDetector(db.simSwapDao(), maxSwaps = 2, window = 24.hours) { now }
        suspend fun swapAt(at: Long) = db.simSwapDao().insert(SimSwapEntity(logicalSlot = 0, detectedAt = at, oldIccid = null, newIccid = null, oldImsi = null, newImsi = null, reason = null, triggerSource = null, detectedBy = null))

        swapAt(now - 30 * 3_600_000L) // outside the window
        swapAt(now - 3_600_000L)
        swapAt(now - 60_000L)
        // The swaps one hour and one minute ago are in the window and equal maxSwaps, so nothing
        // is raised; the 30-hour-old row is not counted.
        assertEquals(emptyList<SimThreatSignal>(), flapping.detect(listOf(mtnInSlot1)).triggerSignals)
        swapAt(now - 1_000L)
        // A third in-window swap exceeds maxSwaps = 2; rawState reports a count of 3 for slot 0,
        // confirming the old row stays excluded.
        val third = flapping.detect(listOf(mtnInSlot1))
        assertEquals(listOf(SimThreatSignal.SIM_FLAPPING), third.triggerSignals)
        assertEquals("3", third.rawState["slot_0_swap_count_24h"])
        // All swap rows are on slot 0, so checking SIM 2 against the same history gives no
        // flapping signal: counts are per slot.
        assertEquals(emptyList<SimThreatSignal>(), flapping.detect(listOf(mtnInSlot1.copy(slot = SimSlot.SIM_2))).triggerSignals)
    }

    @Test
    fun certificationDetectorAndServiceScoreUncertifiedAndMissingSims() = runBlocking {
        val certification = CertificationDetector(db.trustedSimDao())
        // With no trusted row yet, the SIM is reported as not certified.
        assertEquals(listOf(SimThreatSignal.SIM_NOT_CERTIFIED), certification.detect(listOf(mtnInSlot1)).triggerSignals)
        trust("MTN", SimCertificationStatus.PENDING)
        // PENDING still counts as not certified; only CERTIFIED clears the signal.
        assertEquals(listOf(SimThreatSignal.SIM_NOT_CERTIFIED), certification.detect(listOf(mtnInSlot1)).triggerSignals)
        trust("MTN", SimCertificationStatus.CERTIFIED)
        assertEquals(emptyList<SimThreatSignal>(), certification.detect(listOf(mtnInSlot1)).triggerSignals)

        // A var so the provider object below returns its current value on every getAvailableSims
        // call.
        var sims: SimSelectionResult = SimSelectionResult.Available(listOf(mtnInSlot1.copy(carrierName = "Moov")))
        val service = SimTrustServiceImpl(
            listOf(certification, SwapDetector(db.trustedSimDao(), db.simSwapDao())),
            DefaultSimTrustPolicy(), SimTrustCacheImpl(), SimTrustPublisherImpl(),
            object : SimInfoProvider { override fun getAvailableSims() = sims },
        )
        // Certification passes because the row is CERTIFIED, while the Moov carrier makes the swap
        // detector fire; the resulting 60 falls in MEDIUM.
        service.evaluate().let { // swapped SIM: 100 - 40
            assertEquals(60, it.overallScore); assertEquals(SimTrustLevel.MEDIUM, it.overallLevel)
        }
        // With no SIM at all the service still reports one entry, carrying SIM_MISSING and a score
        // of 0, rather than an empty list.
        sims = SimSelectionResult.NoSimDetected
        service.evaluate().let {
            assertEquals(listOf(SimThreatSignal.SIM_MISSING), it.sims.single().threats)
            assertEquals(0, it.sims.single().score)
        }
    }
}
