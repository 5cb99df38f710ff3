/*
 * Stores a single boolean flag in private preferences that records whether a migration has been
 * done; it reads false until set.
 */
package com.galriren.momoassistant.data.local.prefs

import android.content.Context

import com.galriren.momoassistant.domain.repository.security.GatewayMigrationStore

class GatewayMigrationPrefs(
    context: Context
) : GatewayMigrationStore {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun isMigrated(): Boolean {
        return prefs.getBoolean(KEY_MIGRATED, false)
    }

    override fun setMigrated(migrated: Boolean) {
        // apply writes to disk asynchronously, but an isMigrated call made right after still sees
        // the new value in memory.
        prefs.edit().putBoolean(KEY_MIGRATED, migrated).apply()
    }

    private companion object {
        const val PREFS_NAME = "gateway_migration_prefs"
        const val KEY_MIGRATED = "gateway_keystore_migrated"
    }
}
