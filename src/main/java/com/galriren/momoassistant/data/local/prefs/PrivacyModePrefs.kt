/*
 * Holds a privacy-mode flag in a private preferences file and mirrors it in a StateFlow seeded
 * from the stored value at construction, so collectors start with the persisted state; setEnabled
 * writes both, and toggle negates the in-memory value.
 */
package com.galriren.momoassistant.data.local.prefs

import android.content.Context
import android.content.SharedPreferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Mode confidentialité (masquage local du solde Momo), stocké localement.
 *
 * Exposé en `StateFlow` pour que l'UI réagisse immédiatement au changement.
 */
class PrivacyModePrefs(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val _isEnabled = MutableStateFlow(
        prefs.getBoolean(KEY_ENABLED, false)
    )
    val isEnabled: StateFlow<Boolean> = _isEnabled.asStateFlow()

    fun setEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply()
        // The flow is updated right after apply(), without waiting for the disk write, so
        // observers react at once.
        _isEnabled.value = enabled
    }

    fun toggle() {
        setEnabled(!_isEnabled.value)
    }

    private companion object {
        const val PREFS_NAME = "privacy_mode_prefs"
        const val KEY_ENABLED = "privacy_mode_enabled"
    }
}
