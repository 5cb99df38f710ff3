/*
 * Keeps two boolean switches in a private SharedPreferences file, each read and written through
 * its own property; silent mode reads as true and debug details as false until a value has been
 * stored.
 */
package com.galriren.momoassistant.data.local.prefs

import android.content.Context
import android.content.SharedPreferences

/**
 * UI-safe sender/debug settings. Sensitive telephony/debug details stay opt-in, but the
 * fixed automation remains silent by default.
 */
class SilentModePrefs(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * The setter uses apply(), so later reads see the new value at once while the disk write
     * finishes in the background.
     */
    var isSilentModeEnabled: Boolean
        get() = prefs.getBoolean(KEY_SILENT_MODE, true)
        set(value) = prefs.edit().putBoolean(KEY_SILENT_MODE, value).apply()

    var isDebugDetailsEnabled: Boolean
        get() = prefs.getBoolean(KEY_DEBUG_DETAILS, false)
        set(value) = prefs.edit().putBoolean(KEY_DEBUG_DETAILS, value).apply()

    private companion object {
        const val PREFS_NAME = "silent_mode_prefs"
        const val KEY_SILENT_MODE = "silent_automation_mode"
        const val KEY_DEBUG_DETAILS = "show_ussd_debug_details"
    }
}
