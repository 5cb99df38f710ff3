/*
 * Gates the preferences content behind RequireActiveSession, passing the silent-mode and
 * privacy-mode preference objects and the navigation controller through to PreferencesContent.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galriren.momoassistant.data.local.prefs.PrivacyModePrefs
import com.galriren.momoassistant.data.local.prefs.SilentModePrefs

@Suppress("NOTHING_TO_INLINE")
internal class PreferencesDestination(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val navController: NavHostController,
    private val silentModePrefs: SilentModePrefs,
    private val privacyModePrefs: PrivacyModePrefs,
) {
    /**
     * PreferencesContent is constructed inside the lambda, so its preference objects reach the
     * screen only when the gate runs it with the current session flag.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) { RequireActiveSession(sessionValid, onAuthenticationRequired,
        { PreferencesContent(navController, silentModePrefs, privacyModePrefs)() })
    }
}
