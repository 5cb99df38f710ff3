/*
 * Builds a station trust report by passing the current device trust report and SIM trust report
 * through a policy, then caches the report, tells observers what changed and publishes it. Both
 * `evaluate` and `getCurrentReport` hold one mutex, so evaluations, cache writes and notifications
 * run one at a time. When a subsystem throws, its last known report is used instead and the status
 * becomes PARTIAL. If there is no last report either, a FAILED LOW report is returned straight
 * away, and it is never cached, sent to observers or published.
 */
package com.galriren.momoassistant.core.security.station

import android.util.Log

import com.galriren.momoassistant.core.security.sim.SimTrustLevel
import com.galriren.momoassistant.core.security.sim.SimTrustReport
import com.galriren.momoassistant.core.security.sim.SimTrustService
import com.galriren.momoassistant.core.security.trust.DeviceTrustLevel
import com.galriren.momoassistant.core.security.trust.DeviceTrustReport
import com.galriren.momoassistant.core.security.trust.DeviceTrustService

import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Implementation of [StationTrustService].
 *
 * - Does NOT implement any trust decision logic itself — that is fully delegated to [StationTrustPolicy].
 * - All Cloud publication is delegated to [StationTrustPublisher].
 * - Evaluation is protected by a [Mutex] to prevent concurrent evaluation runs.
 *
 * Failure handling:
 * - If DTS report unavailable → falls back to lastReport; if none, FAILED/LOW report.
 * - If STS report unavailable → falls back to lastReport; if none, FAILED/LOW report.
 */
class StationTrustServiceImpl(
    private val deviceTrustService: DeviceTrustService,
    private val simTrustService: SimTrustService,
    private val policy: StationTrustPolicy,
    private val publisher: StationTrustPublisher,
    private val clock: () -> Long = { System.currentTimeMillis() },
) : StationTrustService {

    // Held around every call to `evaluateInternal`. A kotlinx `Mutex` is not reentrant, so an
    // observer or publisher must not call `evaluate` or `getCurrentReport` from inside a
    // notification in the same coroutine, or that call waits on a lock its own caller holds.
    private val evaluationMutex = Mutex()
    // Observers can register or unregister while a notification is running without disturbing it.
    // Registering an observer that is already present changes nothing, because it is a set.
    private val observers = CopyOnWriteArraySet<StationTrustObserver>()
    // Written only at the end of a full or partial evaluation, never with a degraded report. It is
    // read under the mutex by `getCurrentReport` and without the mutex by `lastReport()`.
    private var lastReport: StationTrustReport? = null

    // ── StationTrustService public interface ──────────────────────────────

    override suspend fun evaluate(metadata: StationMetadata): StationTrustReport =
        evaluationMutex.withLock { evaluateInternal(metadata) }

    // The cache is reused only when the station id matches. For example, a report cached for
    // station A does not answer a request for station B. That request evaluates afresh and
    // replaces the cache, so the next request for A evaluates again.
    override suspend fun getCurrentReport(metadata: StationMetadata): StationTrustReport =
        evaluationMutex.withLock {
            val cached = lastReport
            if (cached != null && cached.stationId == metadata.stationId) {
                cached
            } else {
                evaluateInternal(metadata)
            }
        }

    // ── Core evaluation ───────────────────────────────────────────────────

    private suspend fun evaluateInternal(stationMetadata: StationMetadata): StationTrustReport {
        // Taken before either subsystem is queried, so the duration includes their fetch time.
        val evaluationStart = clock()
        // A `var` because either catch block can lower it to PARTIAL. Nothing raises it back, so
        // one failed subsystem marks the whole report PARTIAL.
        var status = StationTrustEvaluationStatus.SUCCESS

        // 1. Fetch DTS report
        val deviceReport = try {
            // Any `Throwable` is caught, cancellation included, and handled as the device
            // subsystem being unavailable.
            deviceTrustService.getCurrentReport()
        } catch (ex: Throwable) {
            Log.w(TAG, "DeviceTrustService unavailable during station evaluation", ex)
            status = StationTrustEvaluationStatus.PARTIAL
            // The `return` inside the elvis exits `evaluateInternal` as a whole. No SIM fetch, no
            // policy run and no notification follow.
            deviceTrustService.lastReport() ?: return buildDegradedReport(
                stationMetadata,
                evaluationStart,
                reason = "device_report_unavailable"
            )
        }

        // 2. Fetch STS report
        val simReport = try {
            // This fetch runs even when the device fetch fell back, so both fallbacks can apply in
            // one run.
            simTrustService.getCurrentReport()
        } catch (ex: Throwable) {
            Log.w(TAG, "SimTrustService unavailable during station evaluation", ex)
            status = StationTrustEvaluationStatus.PARTIAL
            // If the device report succeeded but the SIM has no last report, the device result is
            // discarded and a degraded report is returned.
            simTrustService.lastReport() ?: return buildDegradedReport(
                stationMetadata,
                evaluationStart,
                reason = "sim_report_unavailable"
            )
        }

        // 3. Policy evaluation
        val decision = policy.evaluate(
            deviceLevel = deviceReport.level,
            deviceScore = deviceReport.score,
            simLevel = simReport.overallLevel,
            simScore = simReport.overallScore,
            metadata = stationMetadata,
        )
        // Taken after the policy decision, and used both as the evaluation time and for the
        // duration.
        val evaluationEnd = clock()

        // 4. Assemble report (report and heartbeat share the same id)
        val evaluationDurationMs = evaluationEnd - evaluationStart
        // The same id goes into the heartbeat payload, so the two can be matched up.
        val reportId = UUID.randomUUID().toString()
        val report = StationTrustReport(
            reportId = reportId,
            stationId = stationMetadata.stationId,
            organizationId = stationMetadata.organizationId,
            evaluationTime = evaluationEnd,
            evaluationDurationMs = evaluationDurationMs,
            evaluationStatus = status,
            deviceTrustReportId = deviceReport.reportId,
            simTrustReportId = simReport.reportId,
            overallScore = decision.score,
            overallLevel = decision.level,
            activeThreats = decision.threats,
            activeRestrictions = decision.restrictions,
            deviceLevel = deviceReport.level,
            simLevel = simReport.overallLevel,
            policyVersion = policy.version,
            engineVersion = "1.0.0",
            schemaVersion = "1",
            reportVersion = "1.0",
            heartbeatPayload = buildHeartbeatPayload(
                reportId,
                stationMetadata,
                decision,
                deviceReport,
                simReport,
                evaluationEnd,
                evaluationDurationMs,
                status.name
            ),
        )

        Log.d(
            TAG,
            "Station evaluation: score=${report.overallScore} level=${report.overallLevel} " +
                "threats=${report.activeThreats.map { it.code }} " +
                "restrictions=${report.activeRestrictions.map { it.code }} " +
                "in ${evaluationDurationMs}ms"
        )

        // Observers are notified before `lastReport` is replaced, so the diff is taken against the
        // prior report. During callbacks `lastReport()` still returns the old report. If an
        // observer or the publisher throws, the new report is not cached and the exception reaches
        // the caller.
        val previousReport = lastReport
        notifyIfChanged(previousReport, report)
        lastReport = report

        return report
    }

    // ── Degraded report (fallback when a subsystem report is unavailable) ──

    private suspend fun buildDegradedReport(
        stationMetadata: StationMetadata,
        startMs: Long,
        reason: String,
    ): StationTrustReport {
        // The duration runs from the start of the evaluation to the point of failure.
        val endMs = clock()
        val reportId = UUID.randomUUID().toString()
        Log.e(TAG, "Producing FAILED StationTrustReport: reason=$reason")
        // Score 0 and LOW level, with empty threat and restriction lists. Fixed placeholder ids
        // stand in for the subsystem reports.
        return StationTrustReport(
            reportId = reportId,
            stationId = stationMetadata.stationId,
            organizationId = stationMetadata.organizationId,
            evaluationTime = endMs,
            evaluationDurationMs = endMs - startMs,
            evaluationStatus = StationTrustEvaluationStatus.FAILED,
            deviceTrustReportId = "UNAVAILABLE",
            simTrustReportId = "UNAVAILABLE",
            overallScore = 0,
            overallLevel = StationTrustLevel.LOW,
            activeThreats = emptyList(),
            activeRestrictions = emptyList(),
            deviceLevel = DeviceTrustLevel.LOW,
            simLevel = SimTrustLevel.LOW,
            policyVersion = policy.version,
            engineVersion = "1.0.0",
            schemaVersion = "1",
            reportVersion = "1.0",
            heartbeatPayload = StationTrustHeartbeatPayload(
                reportId = reportId,
                stationId = stationMetadata.stationId,
                organizationId = stationMetadata.organizationId,
                evaluationTime = endMs,
                evaluationDurationMs = endMs - startMs,
                evaluationStatus = "FAILED",
                overallScore = 0,
                overallLevel = "LOW",
                deviceLevel = "UNKNOWN",
                simLevel = "UNKNOWN",
                activeThreatCodes = emptyList(),
                activeRestrictionCodes = emptyList(),
                policyVersion = policy.version,
                engineVersion = "1.0.0",
                schemaVersion = "1",
                reportVersion = "1.0",
            ),
        )
    }

    // ── Event notification + Cloud publication ────────────────────────────

    private suspend fun notifyIfChanged(
        previous: StationTrustReport?,
        current: StationTrustReport,
    ) {
        // With no previous report, the comparison against null makes every flag true.
        val scoreChanged = previous?.overallScore != current.overallScore
        val levelChanged = previous?.overallLevel != current.overallLevel
        // Both lists are sorted by code before comparing, so order alone does not count as a
        // change. For example, [B, A] against [A, B] is unchanged. Entries that share a code are
        // still compared by their own equality.
        val threatsChanged =
            previous?.activeThreats?.sortedBy { it.code } != current.activeThreats.sortedBy { it.code }
        val restrictionsChanged =
            previous?.activeRestrictions?.sortedBy { it.code } != current.activeRestrictions.sortedBy { it.code }

        if (previous == null || scoreChanged || levelChanged || threatsChanged || restrictionsChanged) {
            // The set differences use the objects' own equality, not their codes, and duplicates
            // in a list count once. A null previous report means every current item is reported as
            // newly appeared.
            val previousThreats = previous?.activeThreats?.toSet() ?: emptySet()
            val currentThreats = current.activeThreats.toSet()
            val previousRestrictions = previous?.activeRestrictions?.toSet() ?: emptySet()
            val currentRestrictions = current.activeRestrictions.toSet()

            // Events are built in a fixed order: ReportUpdated first, then appeared threats,
            // disappeared threats, activated restrictions and cleared restrictions.
            val events = buildList {
                add(StationTrustEvent.ReportUpdated(previous, current))
                currentThreats.minus(previousThreats).forEach {
                    add(StationTrustEvent.ThreatAppeared(it, current))
                }
                previousThreats.minus(currentThreats).forEach {
                    add(StationTrustEvent.ThreatDisappeared(it, current))
                }
                currentRestrictions.minus(previousRestrictions).forEach {
                    add(StationTrustEvent.RestrictionActivated(it, current))
                }
                previousRestrictions.minus(currentRestrictions).forEach {
                    add(StationTrustEvent.RestrictionCleared(it, current))
                }
            }

            // Each event goes to every observer before the next event is sent. An exception from
            // one observer stops the remaining deliveries and skips publication.
            events.forEach { event ->
                observers.forEach { it.onStationTrustChanged(event) }
            }
            // Publishing happens only when something changed, and after all observers have been
            // notified. An identical re-evaluation is not published again.
            publisher.publish(current)
        }
    }

    // ── Observer management ───────────────────────────────────────────────

    override fun lastReport(): StationTrustReport? = lastReport

    // Registration has no effect on evaluation. An observer added now only receives events from
    // the next evaluation that detects a change.
    override fun registerObserver(observer: StationTrustObserver) {
        observers.add(observer)
    }

    override fun unregisterObserver(observer: StationTrustObserver) {
        observers.remove(observer)
    }

    // ── Heartbeat payload assembly ────────────────────────────────────────

    private fun buildHeartbeatPayload(
        reportId: String,
        stationMetadata: StationMetadata,
        decision: StationPolicyDecision,
        deviceReport: DeviceTrustReport,
        simReport: SimTrustReport,
        evaluatedAtEpochMs: Long,
        evaluationDurationMs: Long,
        evaluationStatus: String,
    ): StationTrustHeartbeatPayload {
        // Copies the report's values into a payload of plain strings and code lists. Levels become
        // enum names, and threats and restrictions are reduced to their codes.
        return StationTrustHeartbeatPayload(
            reportId = reportId,
            stationId = stationMetadata.stationId,
            organizationId = stationMetadata.organizationId,
            evaluationTime = evaluatedAtEpochMs,
            evaluationDurationMs = evaluationDurationMs,
            evaluationStatus = evaluationStatus,
            overallScore = decision.score,
            overallLevel = decision.level.name,
            deviceLevel = deviceReport.level.name,
            simLevel = simReport.overallLevel.name,
            activeThreatCodes = decision.threats.map { it.code },
            activeRestrictionCodes = decision.restrictions.map { it.code },
            policyVersion = policy.version,
            engineVersion = "1.0.0",
            schemaVersion = "1",
            reportVersion = "1.0",
        )
    }

    companion object {
        /**
         * Shared log tag for every message from this service.
         */
        private const val TAG = "StationTrustService"
    }
}
