/*
 * Runs every threat detector in priority order, reusing cached results for detectors with a
 * positive TTL, then asks the policy for a score and level and builds a report that carries a
 * heartbeat payload. Both evaluate and getCurrentReport hold one mutex, so evaluations never
 * overlap; each evaluation replaces lastReport. Observers and the publisher are called only when
 * the score, the level or the set of threats differs from the previous report. invalidateCache
 * empties the detector cache.
 */
package com.galriren.momoassistant.core.security.trust

import com.galriren.momoassistant.core.security.integrity.ThreatDetector
import com.galriren.momoassistant.core.security.policy.TrustPolicy
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.time.Duration

class DeviceTrustServiceImpl(
    private val detectors: List<ThreatDetector>,
    private val policy: TrustPolicy,
    private val cache: DeviceTrustCache,
    private val publisher: DeviceTrustPublisher,
    private val clock: () -> Long = { System.currentTimeMillis() }
) : DeviceTrustService {

    // Written only inside evaluateInternal while the mutex is held, but read by lastReport()
    // without it.
    private var lastReport: DeviceTrustReport? = null
    // The kotlinx Mutex is not reentrant, so evaluateInternal takes no lock itself and relies on
    // its callers holding this one.
    private val evaluationMutex = Mutex()
    // A copy-on-write set lets observers register or unregister while a notification loop is
    // running, and it ignores duplicate registrations.
    private val observers = CopyOnWriteArraySet<DeviceTrustObserver>()

    override suspend fun evaluate(): DeviceTrustReport {
        return evaluationMutex.withLock {
            evaluateInternal()
        }
    }

    override suspend fun getCurrentReport(): DeviceTrustReport {
        return evaluationMutex.withLock {
            val report = lastReport
            if (report != null) {
                // Reuse the last report while every cacheable detector result is still cached
                val allCached = report.detectorResults.all { result ->
                    cache.get(result.detector) != null || result.detector.ttl <= Duration.ZERO
                }
                if (allCached) return@withLock report
            }
            // Reached when no report exists yet or some cacheable detector has no cache entry.
            evaluateInternal()
        }
    }

    private suspend fun evaluateInternal(): DeviceTrustReport {
        val startTime = clock()
        val results = mutableListOf<DetectorResult>()
        var status = TrustEvaluationStatus.SUCCESS

        // Lower priority values run first, and sortedBy is stable, so equal priorities keep their
        // list order.
        for (detector in detectors.sortedBy { it.priority }) {
            val type = detector.detectorType
            val ttl = type.ttl
            
            // A zero or negative TTL turns caching off, so that detector runs on every evaluation.
            val cached = if (ttl > Duration.ZERO) cache.get(type) else null
            if (cached != null) {
                results.add(cached.result)
                continue
            }

            // A detector that throws keeps these defaults: no threats, so it adds nothing to the
            // score, and 0 ms, while the report is marked PARTIAL.
            var threats = emptyList<ThreatSignal>()
            var durationMs = 0L
            var isSuccess = false
            
            try {
                val detectStart = System.currentTimeMillis()
                threats = detector.detect()
                durationMs = System.currentTimeMillis() - detectStart
                isSuccess = true
            } catch (e: Exception) {
                status = TrustEvaluationStatus.PARTIAL
            }

            val result = DetectorResult(type, threats, durationMs, cached = false)
            results.add(result)

            if (isSuccess && ttl > Duration.ZERO) {
                // Expiry counts from the evaluation start. For example, a 5-minute TTL with start
                // 1_000 gives 301_000. An infinite TTL maps to Long.MAX_VALUE, because the
                // addition would overflow.
                val expiresAt = if (ttl.isInfinite()) Long.MAX_VALUE else startTime + ttl.inWholeMilliseconds
                // The stored copy is flagged cached = true, so reused results show where they came
                // from.
                cache.put(
                    type,
                    CachedDetectorResult(type, result.copy(cached = true), startTime, expiresAt)
                )
            }
        }

        // distinct passes each signal to the policy once, even when several detectors report it.
        val activeThreats = results.flatMap { it.threats }.distinct()
        val score = policy.calculateScore(activeThreats)
        val level = policy.resolveLevel(score)
        val createdAt = clock()
        val evalDuration = createdAt - startTime
        val reportId = UUID.randomUUID().toString()
        val threatCodes = activeThreats.map { it.code }

        val heartbeatPayload = createHeartbeatPayload(
            reportId = reportId,
            score = score,
            level = level.name,
            status = status.name,
            activeThreatCodes = threatCodes,
            evaluationTimestamp = createdAt,
            evaluationDurationMs = evalDuration,
            policyVersion = policy.version,
            engineVersion = "1.0.0",
            schemaVersion = 1
        )

        val report = DeviceTrustReport(
            reportId = reportId,
            score = score,
            level = level,
            status = status,
            activeThreats = activeThreats,
            detectorResults = results,
            evaluationTimestamp = createdAt,
            evaluationDurationMs = evalDuration,
            policyVersion = policy.version,
            engineVersion = "1.0.0",
            schemaVersion = 1,
            heartbeatPayload = heartbeatPayload
        )

        val previousReport = lastReport
        lastReport = report
        
        // Sorting by code makes the comparison ignore detector order. The report ID and timestamps
        // are ignored too, so an unchanged outcome returns without notifying anyone.
        if (previousReport != null && 
            previousReport.score == report.score && 
            previousReport.level == report.level &&
            previousReport.activeThreats.sortedBy { it.code } == report.activeThreats.sortedBy { it.code }) {
            return report
        }

        val event = DeviceTrustEvent.ReportUpdated(
            oldReport = previousReport,
            newReport = report,
            triggeredThreat = (report.activeThreats - (previousReport?.activeThreats ?: emptyList())).firstOrNull()
        )
        
        // Observers are called synchronously, before publishing, while the mutex is still held.
        observers.forEach { it.onTrustChanged(event) }
        publisher.publish(report)

        return report
    }

    override fun lastReport(): DeviceTrustReport? = lastReport

    override fun invalidateCache() {
        cache.clear()
    }

    override fun registerObserver(observer: DeviceTrustObserver) {
        observers.add(observer)
    }

    override fun unregisterObserver(observer: DeviceTrustObserver) {
        observers.remove(observer)
    }
}
