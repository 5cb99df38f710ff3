package com.galriren.momoassistant.runtime.v2

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * SharedPreferences store for [RuntimeConfig].
 *
 * - [getConfig] returns the last saved config, or [RuntimeConfig] defaults if never saved.
 * - [save] persists the config and updates the in-memory flows.
 * - [configVersionFlow] emits on every [save] call; consumers can collect it to
 *   react to config changes without polling.
 * - [lastSyncedFlow] emits the epoch-ms of the last successful [save].
 */
class RuntimeConfigPrefs(context: Context) {

    companion object {
        private const val PREFS_NAME = "runtime_config_prefs"
        private const val KEY_VERSION                = "cfg_version"
        private const val KEY_HEARTBEAT_INTERVAL     = "cfg_heartbeat_interval_ms"
        private const val KEY_HEARTBEAT_TIMEOUT      = "cfg_heartbeat_timeout_ms"
        private const val KEY_MAX_CONCURRENT_JOBS    = "cfg_max_concurrent_jobs"
        private const val KEY_USSD_TIMEOUT           = "cfg_ussd_timeout_ms"
        private const val KEY_PIN_TIMEOUT            = "cfg_pin_timeout_ms"
        private const val KEY_RETRY_MAX_ATTEMPTS     = "cfg_retry_max_attempts"
        private const val KEY_RETRY_BACKOFF          = "cfg_retry_backoff_ms"
        private const val KEY_FEATURE_FLAGS          = "cfg_feature_flags"
        private const val KEY_LAST_SYNCED_MS         = "cfg_last_synced_ms"
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // ── Observable state ──────────────────────────────────────────────────────

    private val _configVersionFlow = MutableStateFlow(configVersion)
    /** Emits the config version each time [save] is called. */
    val configVersionFlow: StateFlow<Int> = _configVersionFlow.asStateFlow()

    /**
     * Reads prefs in its initializer, so it must stay declared after prefs; the same holds for
     * _configVersionFlow above.
     */
    private val _lastSyncedFlow = MutableStateFlow(lastSyncedAt)
    /** Emits the epoch-ms timestamp of the last successful sync. */
    val lastSyncedFlow: StateFlow<Long> = _lastSyncedFlow.asStateFlow()

    // ── Convenience accessors ─────────────────────────────────────────────────

    /** Current configuration version, or 0 if never configured. */
    val configVersion: Int
        get() = prefs.getInt(KEY_VERSION, 0)

    /** Epoch-ms of the last successful sync, or 0 if never synced. */
    val lastSyncedAt: Long
        get() = prefs.getLong(KEY_LAST_SYNCED_MS, 0L)

    // ── Core operations ───────────────────────────────────────────────────────

    /**
     * Returns the last saved [RuntimeConfig], or [RuntimeConfig] defaults if
     * nothing has been saved yet.
     */
    fun getConfig(): RuntimeConfig {
        // Defaults mirror RuntimeConfig's, so an unsaved store yields version 1 here while
        // configVersion reports 0.
        return RuntimeConfig(
            configurationVersion = prefs.getInt(KEY_VERSION, 1),
            heartbeatIntervalMs  = prefs.getLong(KEY_HEARTBEAT_INTERVAL, 30_000L),
            heartbeatTimeoutMs   = prefs.getLong(KEY_HEARTBEAT_TIMEOUT, 60_000L),
            maxConcurrentJobs    = prefs.getInt(KEY_MAX_CONCURRENT_JOBS, 1),
            ussdTimeoutMs        = prefs.getLong(KEY_USSD_TIMEOUT, 120_000L),
            pinTimeoutMs         = prefs.getLong(KEY_PIN_TIMEOUT, 30_000L),
            retryMaxAttempts     = prefs.getInt(KEY_RETRY_MAX_ATTEMPTS, 3),
            retryBackoffMs       = prefs.getLong(KEY_RETRY_BACKOFF, 5_000L),
            featureFlags         = parseFeatureFlags(prefs.getString(KEY_FEATURE_FLAGS, null))
        )
    }

    /**
     * Persists [config] to SharedPreferences and updates [configVersionFlow] and
     * [lastSyncedFlow].
     */
    fun save(config: RuntimeConfig) {
        // One timestamp is both stored and emitted, so lastSyncedAt and lastSyncedFlow agree.
        val nowMs = System.currentTimeMillis()
        // apply() updates the in-memory prefs at once and writes to disk later, so getConfig sees
        // the new values right away.
        prefs.edit()
            .putInt(KEY_VERSION, config.configurationVersion)
            .putLong(KEY_HEARTBEAT_INTERVAL, config.heartbeatIntervalMs)
            .putLong(KEY_HEARTBEAT_TIMEOUT, config.heartbeatTimeoutMs)
            .putInt(KEY_MAX_CONCURRENT_JOBS, config.maxConcurrentJobs)
            .putLong(KEY_USSD_TIMEOUT, config.ussdTimeoutMs)
            .putLong(KEY_PIN_TIMEOUT, config.pinTimeoutMs)
            .putInt(KEY_RETRY_MAX_ATTEMPTS, config.retryMaxAttempts)
            .putLong(KEY_RETRY_BACKOFF, config.retryBackoffMs)
            .putString(KEY_FEATURE_FLAGS, serializeFeatureFlags(config.featureFlags))
            .putLong(KEY_LAST_SYNCED_MS, nowMs)
            .apply()

        // StateFlow skips equal values, so saving the same version again emits nothing new here;
        // lastSyncedFlow changes whenever the millisecond differs.
        _configVersionFlow.value = config.configurationVersion
        _lastSyncedFlow.value    = nowMs
    }

    /**
     * Clears all saved configuration.
     * Resets flows to their initial values.
     */
    fun clear() {
        // Removes every key, including the last-sync time, so getConfig falls back to all
        // defaults.
        prefs.edit().clear().apply()
        _configVersionFlow.value = 0
        _lastSyncedFlow.value    = 0L
    }

    // ── Feature-flag serialization ────────────────────────────────────────────

    private fun serializeFeatureFlags(flags: Map<String, Boolean>): String {
        val obj = JSONObject()
        flags.forEach { (k, v) -> obj.put(k, v) }
        return obj.toString()
    }

    private fun parseFeatureFlags(json: String?): Map<String, Boolean> {
        // No stored flags means an empty map, which leaves every provider enabled.
        if (json.isNullOrBlank()) return emptyMap()
        return try {
            val obj  = JSONObject(json)
            val map  = mutableMapOf<String, Boolean>()
            val keys = obj.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                // getBoolean throws on a value that is neither a boolean nor a "true"/"false"
                // string; the catch then drops every flag, not just the bad one.
                map[k] = obj.getBoolean(k)
            }
            map.toMap()
        } catch (_: Exception) {
            // Unreadable JSON also yields an empty map, enabling all providers rather than failing
            // getConfig.
            emptyMap()
        }
    }
}
