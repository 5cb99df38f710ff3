/*
 * Builds the device health destination by passing the session flag and authentication callback to
 * RequireActiveSession, with content that shows DeviceHealthScreen wired to a back callback.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.galriren.momoassistant.presentation.health.DeviceHealthScreen

@Composable
internal fun DeviceHealthRouteContent(
    navController: NavHostController,
    sessionValid: Boolean?,
    onAuthenticationRequired: () -> Unit,
) {
    RequireActiveSession(
        sessionValid = sessionValid,
        onAuthenticationRequired = onAuthenticationRequired,
    ) {
        // Keyed on navController so the callback stays the same instance across recompositions.
        val onBackClick: () -> Unit = remember(navController) { { navController.popBackStack() } }
        DeviceHealthScreen(onBack = onBackClick)
    }
}
