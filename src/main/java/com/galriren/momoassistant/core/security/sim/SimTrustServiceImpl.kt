/*
 * Runs the SIM threat detectors over the device's active SIM cards and reuses a detector's cached
 * result while its TTL is positive and the cache still holds an entry. It then merges all threats
 * into a report whose score and level come from the policy. Both evaluate and getCurrentReport
 * take one mutex, so evaluateInternal never runs twice at once. Each new report is compared with
 * the previous one. On any change, observers get an update event plus per-threat diff events, and
 * the publisher receives the report.
 */
package com.galriren.momoassistant.core.security.sim

import android.util.Log

import com.galriren.momoassistant.core.security.sim.detectors.SimDetectorExecution
import com.galriren.momoassistant.core.security.sim.detectors.SimThreatDetector
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.domain.model.sim.SimCardInfo
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult

import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

import kotlin.time.Duration

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Default implementation of [SimTrustService].
 */
class SimTrustServiceImpl(
    private val detectors: List<SimThreatDetector>,
    private val policy: SimTrustPolicy,
    private val cache: SimTrustCache,
    private val publisher: SimTrustPublisher,
    private val simInfoProvider: SimInfoProvider,
    private val stationId: Long? = null,
    private val organizationId: Long? = null,
    private val clock: () -> Long = { System.currentTimeMillis() }
) : SimTrustService {

    // Written only under the mutex by evaluateInternal, but read without the lock by lastReport();
    // it is also the baseline for change detection.
    private var lastReport: SimTrustReport? = null
    // Copy-on-write lets observers register or unregister while a notification loop is iterating,
    // without disturbing it; adding the same observer twice keeps one entry.
    private val observers = CopyOnWriteArraySet<SimTrustObserver>()
    // The kotlinx Mutex is not reentrant, so code running under this lock must not call evaluate
    // or getCurrentReport again.
    private val evaluationMutex = Mutex()

    override suspend fun evaluate(): SimTrustReport {
        return evaluationMutex.withLock {
            evaluateInternal()
        }
    }

    override suspend fun getCurrentReport(): SimTrustReport {
        return evaluationMutex.withLock {
            val cached = lastReport
            // A report is stale when any of its detectors with a positive TTL no longer has a
            // cache entry; after invalidateCache every such detector misses, so the next call
            // re-evaluates.
            if (cached == null || cached.detectorResults.any { result ->
                    cache.get(result.detectorType) == null &&
                        result.detectorType.ttl > Duration.ZERO
                }
            ) {
                // Leaves the lambda with a fresh report while the lock is still held.
                return@withLock evaluateInternal()
            }
            cached
        }
    }

    private suspend fun evaluateInternal(): SimTrustReport {
        // The injected clock times the whole evaluation and is the base for cache expiry, while
        // per-detector timing uses the system clock directly.
        val startTime = clock()
        val activeSims = resolveActiveSims()
        val detectorResults = mutableListOf<SimDetectorResult>()
        var status = SimTrustEvaluationStatus.SUCCESS

        // Sort detectors by priority
        val sortedDetectors = detectors.sortedBy { it.priority }

        // Detectors run in ascending priority; sortedBy is stable, so equal priorities keep their
        // list order, and detectorResults follows this order.
        for (detector in sortedDetectors) {
            val ttl = detector.type.ttl

            // Reuse the cached result while its TTL is positive and an entry exists
            if (ttl > Duration.ZERO) {
                val cached = cache.get(detector.type)
                if (cached != null) {
                    // The stored result was saved with cached = true and keeps the durationMs of
                    // its original run.
                    detectorResults.add(cached.result)
                    continue
                }
            }

            // Execute detector; a failure degrades the evaluation to a partial result
            var execution = SimDetectorExecution(emptyList())
            var executionTime = 0L
            // Gates caching, so a failed detector's empty result is never stored and the detector
            // is retried on the next evaluation.
            var succeeded = true
            try {
                val detectStart = System.currentTimeMillis()
                execution = detector.detect(activeSims)
                executionTime = System.currentTimeMillis() - detectStart

                Log.d(TAG, "Detector ${detector.type.name}: ${execution.triggerSignals.size} threat(s) in ${executionTime}ms")
            } catch (e: Exception) {
                status = SimTrustEvaluationStatus.PARTIAL
                Log.w(TAG, "Detector ${detector.type.name} threw an exception — partial result", e)
                succeeded = false
            }

            // After a failure the result has no threats and zero duration, and its metadata comes
            // from the default empty execution.
            val result = SimDetectorResult(
                detectorType = detector.type,
                threats = execution.triggerSignals,
                durationMs = executionTime,
                cached = false,
                metadata = execution.rawState
            )

            detectorResults.add(result)

            // Cache the new result (TTL > 0 and detector succeeded)
            if (succeeded && ttl > Duration.ZERO) {
                // Example: a 30 s TTL with startTime 1000 gives expiresAt 31000. An infinite TTL
                // maps to Long.MAX_VALUE rather than adding its millisecond value to startTime,
                // which would overflow.
                cache.put(
                    detector.type,
                    SimCachedDetectorResult(
                        detectorType = detector.type,
                        result = result.copy(cached = true),
                        cachedAt = startTime,
                        expiresAt = if (ttl == Duration.INFINITE) Long.MAX_VALUE else startTime + ttl.inWholeMilliseconds
                    )
                )
            }
        }

        // Aggregate results
        val allThreats = detectorResults.flatMap { it.threats }.distinct()
        // Threats from all detectors, cached or fresh, are deduplicated so each is scored once;
        // the level is derived from that score.
        val overallScore = policy.calculateScore(allThreats)
        val overallLevel = policy.resolveLevel(overallScore)
        val endTime = clock()

        // The same id goes into the report and its heartbeat payload so the two can be matched.
        val reportId = UUID.randomUUID().toString()

        val simEvaluations = buildSimEvaluations(activeSims, allThreats, detectorResults)

        // The heartbeat holds a flattened copy: enum names become strings and threats become their
        // codes.
        val heartbeatPayload = SimTrustHeartbeatPayload(
            reportId = reportId,
            stationId = stationId,
            organizationId = organizationId,
            evaluationTime = endTime,
            evaluationDurationMs = endTime - startTime,
            evaluationStatus = status.name,
            overallScore = overallScore,
            overallLevel = overallLevel.name,
            activeThreatCodes = allThreats.map { it.code },
            policyVersion = policy.version,
            "1.0.0",
            "1",
            "1.0"
        )

        val report = SimTrustReport(
            reportId = reportId,
            stationId = stationId,
            organizationId = organizationId,
            evaluationTime = endTime,
            evaluationDurationMs = endTime - startTime,
            evaluationStatus = status,
            sims = simEvaluations,
            detectorResults = detectorResults,
            overallScore = overallScore,
            overallLevel = overallLevel,
            activeThreats = allThreats,
            policyVersion = policy.version,
            "1.0.0",
            "1",
            "1.0",
            heartbeatPayload = heartbeatPayload
        )

        // The previous report is read before lastReport is overwritten, so observers calling
        // lastReport() during notification still see the old report.
        val previous = lastReport
        notifyIfChanged(previous, report)

        lastReport = report
        return report
    }

    private fun resolveActiveSims(): List<SimCardInfo> {
        // Any result other than Available is treated as having no SIMs.
        return when (val result = simInfoProvider.getAvailableSims()) {
            is SimSelectionResult.Available -> result.simCards
            else -> {
                Log.w(TAG, "No active SIMs available — result=$result")
                emptyList()
            }
        }
    }

    private fun buildSimEvaluations(
        activeSims: List<SimCardInfo>,
        allThreats: List<SimThreatSignal>,
        detectorResults: List<SimDetectorResult>
    ): List<SimEvaluationResult> {
        // With no SIMs there is a single placeholder entry, scored as if SIM_MISSING were the only
        // threat, whatever the detectors found.
        if (activeSims.isEmpty()) {
            return listOf(
                SimEvaluationResult(
                    simId = "UNKNOWN",
                    score = policy.calculateScore(listOf(SimThreatSignal.SIM_MISSING)),
                    threats = listOf(SimThreatSignal.SIM_MISSING),
                    certificationStatus = SimCertificationStatus.NOT_CERTIFIED
                )
            )
        }
        // Every SIM gets the same global threats and score; the id joins the slot name and
        // subscription id with an underscore.
        return activeSims.map { simCard ->
            SimEvaluationResult(
                simId = "${simCard.slot.name}_${simCard.subscriptionId}",
                score = policy.calculateScore(allThreats),
                threats = allThreats,
                certificationStatus = SimCertificationStatus.NOT_CERTIFIED
            )
        }
    }

    private suspend fun notifyIfChanged(oldReport: SimTrustReport?, newReport: SimTrustReport) {
        // Threats are compared after sorting by code, so detector order does not count; the first
        // report always counts as changed.
        val changed = oldReport == null ||
            oldReport.overallScore != newReport.overallScore ||
            oldReport.overallLevel != newReport.overallLevel ||
            oldReport.activeThreats.sortedBy { it.code } != newReport.activeThreats.sortedBy { it.code }

        if (changed) {
            val oldThreats = oldReport?.activeThreats?.toSet() ?: emptySet()
            val newThreats = newReport.activeThreats.toSet()
            // On the first report oldThreats is empty, so every current threat is reported as
            // appeared.
            val appeared = newThreats - oldThreats
            val disappeared = oldThreats - newThreats

            // ReportUpdated comes first, then appeared threats, then disappeared threats; each
            // event reaches every observer before the next event is sent.
            val events = buildList {
                add(SimTrustEvent.ReportUpdated(oldReport, newReport))
                appeared.forEach { add(SimTrustEvent.ThreatAppeared(it, newReport)) }
                disappeared.forEach { add(SimTrustEvent.ThreatDisappeared(it, newReport)) }
            }

            events.forEach { event ->
                observers.forEach { it.onSimTrustChanged(event) }
            }

            // Publishing runs after the observers and still under the mutex, so a slow publisher
            // delays other evaluations.
            publisher.publish(newReport)

            Log.i(TAG, "SimTrust changed: score=${newReport.overallScore} level=${newReport.overallLevel} threats=${newReport.activeThreats.map { it.code }}")
        }
    }

    override fun lastReport(): SimTrustReport? = lastReport

    override fun invalidateCache() {
        // After clearing, the next evaluate re-runs every detector, and getCurrentReport treats
        // its report as stale if any detector has a positive TTL.
        cache.clear()
        Log.d(TAG, "SimTrust cache cleared")
    }

    override fun registerObserver(observer: SimTrustObserver) {
        observers.add(observer)
    }

    override fun unregisterObserver(observer: SimTrustObserver) {
        observers.remove(observer)
    }

    companion object {
        private const val TAG = "SimTrustService"
    }
}
