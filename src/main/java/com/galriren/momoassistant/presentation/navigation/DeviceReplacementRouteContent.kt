/*
 * Builds the device replacement destination by handing RequireActiveSession the stored session
 * flag, the authentication callback and a content lambda. The view model and screen are created
 * only inside that lambda, so they exist only when it runs.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.data.local.prefs.PlatformSessionPrefs
import com.galriren.momoassistant.data.local.prefs.ReplacementRequestPersister
import com.galriren.momoassistant.domain.repository.HeartbeatTrigger
import com.galriren.momoassistant.presentation.security.devicereplacement.DeviceReplacementScreen
import com.galriren.momoassistant.presentation.security.devicereplacement.DeviceReplacementViewModel
import com.galriren.momoassistant.presentation.security.devicereplacement.DeviceReplacementViewModelFactory
import com.galriren.momoassistant.runtime.platform.PlatformApiClient

/**
 * Route content for the device replacement screen, shown only while the session is active.
 */
internal class DeviceReplacementRouteContent(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val platformApiClient: PlatformApiClient,
    private val platformSessionPrefs: PlatformSessionPrefs,
    private val replacementRequestPersister: ReplacementRequestPersister,
    private val simInfoProvider: SimInfoProvider,
    private val heartbeatTrigger: HeartbeatTrigger,
    private val platformDeviceCode: String,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // sessionValid goes through unchanged, null included, so RequireActiveSession alone
        // decides what each of null, true and false leads to.
        RequireActiveSession(
            sessionValid = sessionValid,
            onAuthenticationRequired = onAuthenticationRequired,
        ) {
            // viewModel() calls the factory only when the current ViewModelStoreOwner has no
            // DeviceReplacementViewModel yet. The new factory built on each recomposition
            // therefore leaves an existing view model and its state in place.
            val vm: DeviceReplacementViewModel = viewModel(factory =
                DeviceReplacementViewModelFactory(
                    platformApiClient,
                    platformSessionPrefs,
                    replacementRequestPersister,
                    simInfoProvider,
                    heartbeatTrigger,
                    platformDeviceCode,
                )
            )
            // Both callbacks are remembered with navController as the key, so they keep the same
            // identity across recompositions. Going back and finishing enrollment both pop the
            // back stack, leaving this screen the same way.
            DeviceReplacementScreen(
                onBack = remember(navController) { { navController.popBackStack() } },
                onEnrollmentDone = remember(navController) { { navController.popBackStack() } },
                model = vm,
            )
        }
    }
}
