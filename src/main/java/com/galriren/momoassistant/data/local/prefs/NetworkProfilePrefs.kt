package com.galriren.momoassistant.data.local.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * Stockage local de l'id du dernier `NetworkProfile` utilisé.
 */
class NetworkProfilePrefs(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** id du dernier profil utilisé, ou null si jamais sélectionné. */
    fun getLastUsedProfileId(): Long? {
        // -1 means "never set". An id of -1 saved through setLastUsedProfileId would therefore
        // read back as null.
        val stored = prefs.getLong(KEY_LAST_USED_PROFILE_ID, NO_PROFILE)
        return if (stored == NO_PROFILE) null else stored
    }

    fun setLastUsedProfileId(id: Long) {
        // apply() writes to disk asynchronously. Later reads in the same process still see the new
        // id immediately.
        prefs.edit().putLong(KEY_LAST_USED_PROFILE_ID, id).apply()
    }

    private companion object {
        const val PREFS_NAME = "network_profile_prefs"
        const val KEY_LAST_USED_PROFILE_ID = "last_used_profile_id"
        const val NO_PROFILE = -1L
    }
}
