/*
 * Keeps the most recent status and delta pair in private preferences, overwriting it on every save
 * with no ordering check.
 */
package com.galriren.momoassistant.data.local.prefs

import android.content.Context

import com.galriren.momoassistant.domain.model.BalanceSnapshotStatus

class LastBalanceSnapshotPrefs(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Returns null unless both a known status name and a parsable delta are stored; a stored delta
     * of "abc" yields null.
     */
    fun get(): Snapshot? {
        val statusName = prefs.getString(KEY_STATUS, null) ?: return null
        val status = runCatching { BalanceSnapshotStatus.valueOf(statusName) }.getOrNull() ?: return null
        val deltaStr = prefs.getString(KEY_DELTA, null)
        val delta = deltaStr?.toDoubleOrNull() ?: return null
        return Snapshot(status, delta)
    }

    fun save(snapshot: Snapshot) {
        prefs.edit()
            .putString(KEY_STATUS, snapshot.status.name)
            .putString(KEY_DELTA, snapshot.delta.toString())
            .apply()
    }

    data class Snapshot(
        val status: BalanceSnapshotStatus,
        val delta: Double
    )

    private companion object {
        const val PREFS_NAME = "last_balance_snapshot_prefs"
        const val KEY_STATUS = "last_snapshot_status"
        const val KEY_DELTA = "last_snapshot_delta"
    }
}
