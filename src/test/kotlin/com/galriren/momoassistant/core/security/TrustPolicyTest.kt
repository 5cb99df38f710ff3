/*
 * Checks the device, runtime and station trust policies and the device trust service using
 * hand-made detectors. DefaultTrustPolicy turns a threat list into a score and a level.
 * DefaultRuntimeTrustPolicy turns a report from DeviceTrustServiceImpl into an execute, delay or
 * block decision. DefaultStationTrustPolicy combines device and SIM levels and scores with station
 * metadata. The detector helper wraps a lambda as a ThreatDetector, so each test controls what a
 * detector returns, counts its runs or makes it throw.
 */
package com.galriren.momoassistant.core.security

import com.galriren.momoassistant.core.security.integrity.ThreatDetector
import com.galriren.momoassistant.core.security.policy.DefaultRuntimeTrustPolicy
import com.galriren.momoassistant.core.security.policy.DefaultTrustPolicy
import com.galriren.momoassistant.core.security.policy.RuntimeBlockReason
import com.galriren.momoassistant.core.security.sim.SimTrustLevel
import com.galriren.momoassistant.core.security.station.DefaultStationTrustPolicy
import com.galriren.momoassistant.core.security.station.StationCloudRestriction
import com.galriren.momoassistant.core.security.station.StationMetadata
import com.galriren.momoassistant.core.security.station.StationStatus
import com.galriren.momoassistant.core.security.station.StationThreatSignal
import com.galriren.momoassistant.core.security.station.StationTrustLevel
import com.galriren.momoassistant.core.security.trust.DetectorPriority
import com.galriren.momoassistant.core.security.trust.DetectorType
import com.galriren.momoassistant.core.security.trust.DeviceTrustCacheImpl
import com.galriren.momoassistant.core.security.trust.DeviceTrustEvent
import com.galriren.momoassistant.core.security.trust.DeviceTrustLevel
import com.galriren.momoassistant.core.security.trust.DeviceTrustObserver
import com.galriren.momoassistant.core.security.trust.DeviceTrustPublisher
import com.galriren.momoassistant.core.security.trust.DeviceTrustReport
import com.galriren.momoassistant.core.security.trust.DeviceTrustServiceImpl
import com.galriren.momoassistant.core.security.trust.ThreatSignal
import com.galriren.momoassistant.core.security.trust.TrustEvaluationStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

class TrustPolicyTest {

    /**
     * One policy instance serves the scoring test and every service built by the service helper.
     */
    private val policy = DefaultTrustPolicy()

    @Test
    fun scoreAndLevelFollowThreatPenalties() {
        // Returns the score paired with the level resolved from that same score.
        fun level(vararg t: ThreatSignal) = policy.calculateScore(t.toList()).let { it to policy.resolveLevel(it) }
        // No threats gives the full score of 100.
        assertEquals(100 to DeviceTrustLevel.HIGH, level())
        // 10 + 10 = 20 → 80 is still HIGH; one more 15 drops to MEDIUM
        assertEquals(80 to DeviceTrustLevel.HIGH, level(ThreatSignal.ADB_ENABLED, ThreatSignal.DEVELOPER_OPTIONS_ENABLED))
        // Across these cases 80 is HIGH, 65 and 50 are MEDIUM and 40 is LOW, which bounds where
        // the level thresholds may sit.
        assertEquals(65 to DeviceTrustLevel.MEDIUM, level(ThreatSignal.ADB_ENABLED, ThreatSignal.DEVELOPER_OPTIONS_ENABLED, ThreatSignal.OBSOLETE_ANDROID_VERSION))
        // duplicates count once; 60 + 30 → 10 is LOW; a critical threat alone floors at 0
        assertEquals(40 to DeviceTrustLevel.LOW, level(ThreatSignal.PLAY_INTEGRITY_FAILED, ThreatSignal.PLAY_INTEGRITY_FAILED))
        // VPN and suspicious accessibility together cost 50 points, and 50 still resolves to
        // MEDIUM.
        assertEquals(50 to DeviceTrustLevel.MEDIUM, level(ThreatSignal.VPN_OR_PROXY_ACTIVE, ThreatSignal.SUSPICIOUS_ACCESSIBILITY_ACTIVE))
        assertEquals(0 to DeviceTrustLevel.LOW, level(ThreatSignal.DEVICE_ROOTED, ThreatSignal.EMULATOR_DETECTED))
    }

    @Test
    fun runtimePolicyRunsHighAtOnceDelaysMediumAndBlocksLow() {
        val runtime = DefaultRuntimeTrustPolicy()
        // Each decision builds a fresh service whose single critical emulator detector returns the
        // given threats, evaluates it, and passes the report to the runtime policy.
        fun decide(vararg t: ThreatSignal) = runBlocking { runtime.resolve(service(t.toList()).evaluate()) }

        // No threats: run at once with no delay and no block reason.
        decide().let { assertTrue(it.execute); assertEquals(Duration.ZERO, it.delay); assertEquals(null, it.blockReason) }
        // A VPN threat lowers trust enough to delay execution by 5 seconds without blocking it.
        decide(ThreatSignal.VPN_OR_PROXY_ACTIVE).let { assertTrue(it.execute); assertEquals(5.seconds, it.delay) }
        // A tampered signature drops trust far enough that execution is refused with LOW_TRUST.
        decide(ThreatSignal.SIGNATURE_TAMPERED).let {
            assertFalse(it.execute)
            assertEquals(RuntimeBlockReason.LOW_TRUST, it.blockReason)
        }
    }

    @Test
    fun serviceCachesLongLivedResultsMarksFailuresPartialAndNotifiesOnChange() = runBlocking {
        // Counts how often the root detector really runs, which exposes caching.
        var rootRuns = 0
        // Mutable so the VPN detector's output can change between evaluations.
        var vpnThreats = emptyList<ThreatSignal>()
        val root = detector(DetectorType.ROOT, DetectorPriority.CRITICAL) { rootRuns++; emptyList() }
        val vpn = detector(DetectorType.VPN_PROXY, DetectorPriority.NORMAL) { vpnThreats }
        // Throws on every run, showing that one failing detector does not fail the whole
        // evaluation.
        val broken = detector(DetectorType.ADB, DetectorPriority.LOW) { error("settings unreadable") }
        val published = mutableListOf<DeviceTrustReport>()
        val events = mutableListOf<DeviceTrustEvent>()
        // Detectors are passed in the order VPN, ADB, ROOT, with priorities NORMAL, LOW and
        // CRITICAL.
        val service = DeviceTrustServiceImpl(
            listOf(vpn, broken, root), policy, DeviceTrustCacheImpl(),
            object : DeviceTrustPublisher { override suspend fun publish(report: DeviceTrustReport) { published += report } },
        )
        service.registerObserver(object : DeviceTrustObserver { override fun onTrustChanged(event: DeviceTrustEvent) { events += event } })

        val first = service.evaluate()
        // The throwing ADB detector makes the report PARTIAL instead of making evaluate fail.
        assertEquals(TrustEvaluationStatus.PARTIAL, first.status)
        // Results come back by priority, CRITICAL first, not in the order the detectors were
        // given, and the failed ADB detector still has an entry.
        assertEquals(listOf(DetectorType.ROOT, DetectorType.VPN_PROXY, DetectorType.ADB), first.detectorResults.map { it.detector })
        // Kept so the later change event can be checked to carry it as the previous report.
        val second = service.evaluate()
        assertEquals("unchanged report is neither published nor announced", 1, published.size)

        // Changing the VPN output makes the next report differ from the previous one.
        vpnThreats = listOf(ThreatSignal.VPN_OR_PROXY_ACTIVE)
        val third = service.evaluate()
        assertEquals(1, rootRuns) // ROOT result is cached for the life of the process
        // The root entry in the third report is marked as cached.
        assertTrue(third.detectorResults.first { it.detector == DetectorType.ROOT }.cached)
        // The active VPN threat appears in the heartbeat payload under the code NET_001.
        assertEquals(listOf("NET_001"), third.heartbeatPayload.activeThreatCodes)
        assertEquals(2, published.size)
        // The newest observer event is a ReportUpdated naming the VPN threat as its trigger and
        // carrying the second report as the old one.
        val update = events.last() as DeviceTrustEvent.ReportUpdated
        assertEquals(ThreatSignal.VPN_OR_PROXY_ACTIVE, update.triggeredThreat)
        assertEquals(second.reportId, update.oldReport?.reportId)
    }

    @Test
    fun stationPolicyBlocksOnStatusRestrictionOrLowInputsAndPenalisesTheRest() {
        val station = DefaultStationTrustPolicy()
        // Builds metadata defaulting to ACTIVE, no heartbeat time and no restrictions; only
        // status, heartbeat and restrictions vary in these cases.
        fun meta(status: StationStatus = StationStatus.ACTIVE, hb: Long? = null, r: List<StationCloudRestriction> = emptyList()) =
            StationMetadata(1, 2, "Station", null, status, hb, 0, null, r)

        // A REVOKED station status blocks outright with STATION_DISABLED and score 0, even with
        // full device and SIM trust.
        station.evaluate(DeviceTrustLevel.HIGH, 100, SimTrustLevel.HIGH, 100, meta(StationStatus.REVOKED)).let {
            assertEquals(listOf(StationThreatSignal.STATION_DISABLED), it.threats); assertEquals(0, it.score)
        }
        // A STATION_REVOKED cloud restriction on an otherwise ACTIVE station maps to
        // EMERGENCY_STOP.
        station.evaluate(DeviceTrustLevel.HIGH, 100, SimTrustLevel.HIGH, 100, meta(r = listOf(StationCloudRestriction.STATION_REVOKED))).let {
            assertEquals(listOf(StationThreatSignal.EMERGENCY_STOP), it.threats)
        }
        station.evaluate(DeviceTrustLevel.MEDIUM, 70, SimTrustLevel.LOW, 40, meta()).let {
            // LOW SIM blocks before the MEDIUM device signal is added
            assertEquals(listOf(StationThreatSignal.SIM_LOW_TRUST), it.threats); assertEquals(StationTrustLevel.LOW, it.level)
        }
        // With no LOW input the station is not blocked but penalised: a MEDIUM device plus
        // MAINTENANCE_MODE ends at 50, which is MEDIUM.
        station.evaluate(DeviceTrustLevel.MEDIUM, 90, SimTrustLevel.HIGH, 70, meta(r = listOf(StationCloudRestriction.MAINTENANCE_MODE))).let {
            assertEquals(50, it.score); assertEquals(StationTrustLevel.MEDIUM, it.level)
        }
        // A heartbeat 31 minutes old counts as expired; with full device and SIM trust that threat
        // alone leaves a score of 50.
        station.evaluate(DeviceTrustLevel.HIGH, 100, SimTrustLevel.HIGH, 100, meta(hb = System.currentTimeMillis() - 31 * 60_000L)).let {
            assertEquals(listOf(StationThreatSignal.HEARTBEAT_EXPIRED), it.threats); assertEquals(50, it.score)
        }
    }

    /**
     * A single critical emulator detector returning fixed threats, the shared policy, a fresh
     * cache and a publisher that discards every report.
     */
    private fun service(threats: List<ThreatSignal>) = DeviceTrustServiceImpl(
        listOf(detector(DetectorType.EMULATOR, DetectorPriority.CRITICAL) { threats }),
        policy, DeviceTrustCacheImpl(),
        object : DeviceTrustPublisher { override suspend fun publish(report: DeviceTrustReport) {} },
    )

    /**
     * detect calls the lambda on every run, so counters, changing outputs and thrown errors inside
     * it reach the service unchanged.
     */
    private fun detector(type: DetectorType, p: DetectorPriority, run: () -> List<ThreatSignal>) = object : ThreatDetector {
        override val detectorType = type
        override val priority = p
        override suspend fun detect() = run()
    }
}
