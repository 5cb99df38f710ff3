/*
 * Builds the account settings screen as a navigation destination, composed only through the
 * RequireActiveSession gate. Inside the gate it gets a SettingsViewModel from a factory built from
 * five of the constructor's collaborators, then maps each AccountScreen callback to a
 * NavHostController call. Back pops one entry, while account wipe and sign-out both replace the
 * whole back stack with a forced device login.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galriren.momoassistant.data.local.prefs.OnboardingStepPersister
import com.galriren.momoassistant.data.local.prefs.PlatformSessionPrefs
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.usecase.GetCurrentProfileUseCase
import com.galriren.momoassistant.presentation.settings.AccountScreen
import com.galriren.momoassistant.presentation.settings.SettingsViewModel
import com.galriren.momoassistant.presentation.settings.SettingsViewModelFactory
import com.galriren.momoassistant.runtime.platform.PlatformApiClient

/**
 * Account settings destination.
 *
 * Gated by [RequireActiveSession]; `AccountScreen` is only composed inside an
 * active session.
 */
internal class AccountDestination(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val getCurrentProfileUseCase: GetCurrentProfileUseCase,
    private val platformApiClient: PlatformApiClient,
    private val platformSessionPrefs: PlatformSessionPrefs,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val onboardingPrefs: OnboardingStepPersister,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // sessionValid and onAuthenticationRequired come from the constructor, so this gate sees a
        // new session state only when a new AccountDestination is built with it.
        RequireActiveSession(
            sessionValid = sessionValid,
            onAuthenticationRequired = onAuthenticationRequired,
        ) {
            // viewModel() returns the instance the current ViewModelStoreOwner already holds, so
            // the factory is rebuilt on every recomposition but only used to create the first
            // SettingsViewModel.
            val settingsViewModel: SettingsViewModel = viewModel(
                factory = SettingsViewModelFactory(
                    getCurrentProfileUseCase = getCurrentProfileUseCase,
                    platformApiClient = platformApiClient,
                    platformSessionPrefs = platformSessionPrefs,
                    deviceOwnerRepository = deviceOwnerRepository,
                    onboardingPrefs = onboardingPrefs,
                ),
            )

            // Only onSignOut touches the ViewModel; account wipe navigates without calling it.
            AccountScreen(
                onBackClick = { navController.popBackStack() },
                // Returns to device login, clearing the whole back stack.
                onRequestAccountWipe = {
                    navController.navigate(Screen.DeviceLogin.createRoute(forceShow = true)) {
                        // Popping up to the graph itself inclusively leaves DeviceLogin as the
                        // only entry, so back cannot reach any account screen.
                        popUpTo(navController.graph.id) { inclusive = true }
                    }
                },
                onSignOut = {
                    settingsViewModel.onLogoutClicked()
                    navController.navigate(Screen.DeviceLogin.createRoute(forceShow = true)) {
                        // Sign-out calls onLogoutClicked before this reset, while the ViewModel's
                        // back stack entry is still on the stack; the inclusive pop then removes
                        // that entry with the rest.
                        popUpTo(navController.graph.id) { inclusive = true }
                    }
                },
            )
        }
    }
}
