/*
 * Gathers request, latency and security-event counts from many threads and turns them into one
 * MetricsSnapshot on demand. Each request should call recordRequestStart and later
 * recordRequestEnd with its status and latency, while keystore and unlock events are counted by
 * their own calls. Counters are atomics and per-status atomics in a concurrent map, so they update
 * without locks. Latencies go into a 1000-entry rolling list guarded by its own monitor.
 * getSnapshot copies that list under the lock and derives average, p95 and max from the copy.
 */
package com.galriren.momoassistant.core.security.audit

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * SecurityMetricsCollector — Data-driven security posture.
 *
 * Counts requests, latencies and security events and exposes them as snapshots.
 */
class SecurityMetricsCollector {

    // Counters
    private val requestsTotal = AtomicLong(0)
    /**
     * Goes up on start and down on end; an end with no matching start drives it below zero.
     */
    private val requestsInFlight = AtomicLong(0)
    private val requestsByStatus = ConcurrentHashMap<Int, AtomicLong>()
    /**
     * Every compound access to this list, such as a size check followed by a write, runs inside
     * synchronized(latencies).
     */
    private val latencies = Collections.synchronizedList(mutableListOf<Long>())

    // Specific security counters
    private val keystoreInvalidations = AtomicLong(0)
    private val unlockAttemptsSuccess = AtomicLong(0)
    private val unlockAttemptsFailure = AtomicLong(0)

    fun recordRequestStart() {
        requestsInFlight.incrementAndGet()
        requestsTotal.incrementAndGet()
    }

    fun recordRequestEnd(statusCode: Int, latencyMs: Long) {
        requestsInFlight.decrementAndGet()
        // computeIfAbsent creates a status code's counter atomically on first use, so two threads
        // seeing a new code share one AtomicLong.
        requestsByStatus.computeIfAbsent(statusCode) { AtomicLong(0) }.incrementAndGet()

        // Keep only the most recent 1000 latencies
        synchronized(latencies) {
            // The size check and the add share the lock, so the list never exceeds 1000 entries.
            // When it is full, the oldest entry at index 0 is dropped first.
            if (latencies.size >= 1000) latencies.removeAt(0)
            latencies.add(latencyMs)
        }
    }

    fun recordKeystoreInvalidation() {
        keystoreInvalidations.incrementAndGet()
    }

    fun recordUnlockAttempt(success: Boolean) {
        if (success) unlockAttemptsSuccess.incrementAndGet()
        else unlockAttemptsFailure.incrementAndGet()
    }

    /**
     * Point-in-time snapshot (easy export).
     */
    fun getSnapshot(): MetricsSnapshot {
        // The lock is held until the snapshot is built, so no latency is added or dropped while
        // the copy is made.
        synchronized(latencies) {
            val snapshotLatencies = latencies.toList()
            // With no samples, max, average and p95 all fall back to 0.0.
            val maxLatency = snapshotLatencies.maxOrNull()?.toDouble() ?: 0.0
            val avgLatency = if (snapshotLatencies.isNotEmpty()) {
                snapshotLatencies.average()
            } else {
                0.0
            }
            // Calculate p95
            val p95Latency = if (snapshotLatencies.isNotEmpty()) {
                val sorted = snapshotLatencies.sorted()
                // This is a nearest-rank index. For 10 samples, ceil(9.5)=10 gives index 9, the
                // largest value. For 1000 samples it gives index 949, the 950th smallest.
                val idx = kotlin.math.ceil(sorted.size * 0.95).toInt() - 1
                sorted.getOrElse(idx) { 0L }.toDouble()
            } else 0.0

            return MetricsSnapshot(
                requestsTotal = requestsTotal.get(),
                requestsInFlight = requestsInFlight.get(),
                requestsByStatus = requestsByStatus.mapValues { it.value.get() },
                averageLatencyMs = avgLatency,
                p95LatencyMs = p95Latency,
                maxLatencyMs = maxLatency,
                keystoreInvalidations = keystoreInvalidations.get(),
                unlockAttemptsSuccess = unlockAttemptsSuccess.get(),
                unlockAttemptsFailure = unlockAttemptsFailure.get()
            )
        }
    }
}
