/*
 * Shows the device trust detail screen only inside RequireActiveSession. It gives the screen a
 * view model built from the injected DeviceTrustService, and its back action pops the navigation
 * stack.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galriren.momoassistant.core.security.trust.DeviceTrustService
import com.galriren.momoassistant.presentation.security.trust.DeviceTrustDetailScreen
import com.galriren.momoassistant.presentation.security.trust.DeviceTrustDetailViewModel
import com.galriren.momoassistant.presentation.security.trust.DeviceTrustDetailViewModelFactory

/**
 * The session flag is read once per composition from this field, so a change in session state only
 * shows through a new instance.
 */
internal class DeviceTrustRouteContent(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val deviceTrustService: DeviceTrustService,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        RequireActiveSession(sessionValid, onAuthenticationRequired) {
            // The factory is used only the first time the view model is created for the owner, and
            // later compositions reuse that instance.
            val viewModel: DeviceTrustDetailViewModel = viewModel(
                factory = DeviceTrustDetailViewModelFactory(
                    deviceTrustService = deviceTrustService
                )
            )
            DeviceTrustDetailScreen(
                viewModel = viewModel,
                onBack = { navController.popBackStack() },
            )
        }
    }
}
