package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.galriren.momoassistant.data.local.prefs.PrivacyModePrefs
import com.galriren.momoassistant.data.local.prefs.SilentModePrefs
import com.galriren.momoassistant.presentation.settings.PreferencesScreen

/**
 * Preferences hub destination.
 *
 * Wires the local preference stores (silent mode, privacy mode) and the
 * navigation callback into [PreferencesScreen].
 */
internal class PreferencesContent(
    private val navController: NavHostController,
    private val silentModePrefs: SilentModePrefs,
    private val privacyModePrefs: PrivacyModePrefs,
) {
    @Composable
    operator fun invoke() {
        // Unlike the account and security destinations, this screen is not wrapped in
        // RequireActiveSession, so it composes whatever the session state.
        PreferencesScreen(
            onBackClick = { navController.popBackStack() },
            silentModePrefs = silentModePrefs,
            privacyModePrefs = privacyModePrefs,
        )
    }
}
