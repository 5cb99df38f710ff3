/*
 * Holds runtime timeouts, retry and concurrency limits, and per-provider feature flags, each with
 * a default value.
 */
package com.galriren.momoassistant.runtime.v2

/**
 * Tunable runtime timeouts and limits, persisted by [RuntimeConfigPrefs].
 */
data class RuntimeConfig(
    val configurationVersion: Int    = 1,
    val heartbeatIntervalMs:  Long   = 30_000L,
    val heartbeatTimeoutMs:   Long   = 60_000L,
    val maxConcurrentJobs:    Int    = 1,
    val ussdTimeoutMs:        Long   = 120_000L,
    val pinTimeoutMs:         Long   = 30_000L,
    val retryMaxAttempts:     Int    = 3,
    val retryBackoffMs:       Long   = 5_000L,
    val featureFlags:         Map<String, Boolean> = emptyMap(),
) {
    /**
     * A provider is enabled unless its flag is explicitly false, so a code with no entry in
     * featureFlags (for example, when the map is empty) returns true.
     */
    fun isProviderEnabled(providerCode: String): Boolean = featureFlags[providerCode] != false
}
