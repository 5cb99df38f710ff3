/*
 * Fetches runtime configuration JSON from the v2 API client on the IO dispatcher, turns it into a
 * RuntimeConfig with a default for every missing field, and stores it in configPrefs only when its
 * version differs from the stored one. Every read here, including the current config, last sync
 * time, provider checks and both exposed flows, is delegated to configPrefs. So callers see
 * whatever downloadAndApply last saved, or whatever configPrefs held before.
 */
package com.galriren.momoassistant.runtime.v2

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject

class RuntimeConfigService(
    private val v2ApiClient: HustlerPayV2ApiClient,
    private val configPrefs: RuntimeConfigPrefs
) {

    val configVersionFlow: StateFlow<Int> = configPrefs.configVersionFlow
    val lastSyncedFlow: StateFlow<Long> = configPrefs.lastSyncedFlow

    fun getCurrentConfig(): RuntimeConfig = configPrefs.getConfig()

    fun getLastSyncedAt(): Long = configPrefs.lastSyncedAt

    fun clearConfig() = configPrefs.clear()

    fun isProviderEnabled(providerCode: String): Boolean =
        getCurrentConfig().isProviderEnabled(providerCode)

    /**
     * Returns null when the download throws or yields nothing. Otherwise it returns the parsed
     * config, whether or not that config was written.
     */
    suspend fun downloadAndApply(jwt: String, runtimeId: String): RuntimeConfig? = withContext(Dispatchers.IO) {
        val rawJson = try {
            v2ApiClient.downloadConfig(jwt, runtimeId)
        } catch (e: Exception) {
            Log.w(TAG, "Config download failed: ${e.message}")
            return@withContext null
        }

        if (rawJson == null) {
            Log.i(TAG, "No config available for runtime $runtimeId")
            return@withContext null
        }

        val config = parseConfig(rawJson)

        // Skip the write when the stored version already matches
        if (config.configurationVersion == configPrefs.configVersion) {
            Log.d(TAG, "Config v${config.configurationVersion} already current — no write")
            return@withContext config
        }

        configPrefs.save(config)
        Log.i(
            TAG,
            "Config v${config.configurationVersion} applied — " +
                "heartbeat=${config.heartbeatIntervalMs}ms " +
                "ussd=${config.ussdTimeoutMs}ms " +
                "maxJobs=${config.maxConcurrentJobs} " +
                "providers=${config.featureFlags}"
        )
        return@withContext config
    }

    /**
     * Absent keys take defaults. For example, a payload with no retryPolicy object gives 3
     * attempts and 5000 ms backoff, and a missing configurationVersion reads as 1.
     */
    private fun parseConfig(json: JSONObject): RuntimeConfig {
        val retry = json.optJSONObject("retryPolicy")
        // With no featureFlags object the map stays empty.
        val flags = buildMap<String, Boolean> {
            json.optJSONObject("featureFlags")?.let { flagsObj ->
                val keys = flagsObj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // A value that is neither a boolean nor the string "true" or "false" counts as
                    // enabled.
                    put(key, flagsObj.optBoolean(key, true))
                }
            }
        }

        return RuntimeConfig(
            configurationVersion = json.optInt("configurationVersion", 1),
            heartbeatIntervalMs  = json.optLong("heartbeatIntervalMs", 30_000L),
            heartbeatTimeoutMs   = json.optLong("heartbeatTimeoutMs", 60_000L),
            maxConcurrentJobs    = json.optInt("maxConcurrentJobs", 1),
            ussdTimeoutMs        = json.optLong("ussdTimeoutMs", 120_000L),
            pinTimeoutMs         = json.optLong("pinTimeoutMs", 30_000L),
            retryMaxAttempts     = retry?.optInt("maxRetries", 3) ?: 3,
            retryBackoffMs       = retry?.optLong("backoffMs", 5_000L) ?: 5_000L,
            featureFlags         = flags
        )
    }

    companion object {
        private const val TAG = "RuntimeConfigService"
    }
}
