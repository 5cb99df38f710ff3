/*
 * Persists one profile id in a private preferences file so it can be read back later, returning
 * null when nothing has been stored.
 */
package com.galriren.momoassistant.data.local.prefs

import android.content.Context

class ActiveWalletContextPrefs(context: Context) : ActiveWalletFocusStore {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override val lastFocusedProfileId: Long?
        get() = prefs.getLong(KEY_LAST_FOCUSED_PROFILE_ID, NO_PROFILE).takeUnless { it == NO_PROFILE }

    override fun setLastFocusedProfileId(id: Long) {
        prefs.edit().putLong(KEY_LAST_FOCUSED_PROFILE_ID, id).apply()
    }

    private companion object {
        const val PREFS_NAME = "active_wallet_context_prefs"
        const val KEY_LAST_FOCUSED_PROFILE_ID = "last_focused_profile_id"
        /**
         * Stored when no id exists; a saved id of -1 therefore reads back as null.
         */
        const val NO_PROFILE = -1L
    }
}
