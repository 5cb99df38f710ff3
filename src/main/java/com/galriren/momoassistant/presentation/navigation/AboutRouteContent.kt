/*
 * Builds the About destination, passing the session flag and authentication callback to
 * RequireActiveSession, with content that gives AboutScreen one callback that pops the back stack
 * and one that opens the device health route.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.galriren.momoassistant.presentation.about.AboutScreen

@Composable
internal fun AboutRouteContent(
    navController: NavHostController,
    sessionValid: Boolean?,
    onAuthenticationRequired: () -> Unit,
) {
    RequireActiveSession(
        sessionValid = sessionValid,
        onAuthenticationRequired = onAuthenticationRequired,
    ) {
        // remember keyed on navController keeps the same lambda across recompositions and rebuilds
        // it only if a different controller is passed in.
        val onBackClick: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onDeviceHealthClick: () -> Unit = remember(navController) {
            { navController.navigate(Screen.DeviceHealth.route) }
        }
        AboutScreen(
            onBack = onBackClick,
            onNavigateToHealth = onDeviceHealthClick,
        )
    }
}
