/*
 * Renders security settings as a navigation destination, composed only through the
 * RequireActiveSession gate, using the session state captured at construction. Inside the gate it
 * gets a SecuritySettingsViewModel built from the PIN vault, the active wallet profile and the
 * biometric authenticator. It collects that ViewModel's uiState and passes the wallet PIN statuses
 * and biometric availability to SecurityScreen. The remaining callbacks are plain
 * NavHostController calls.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galriren.momoassistant.core.security.BiometricAuthenticator
import com.galriren.momoassistant.domain.repository.ActiveWalletProfileRepository
import com.galriren.momoassistant.domain.repository.security.PinVaultRepository
import com.galriren.momoassistant.presentation.security.securitysettings.SecuritySettingsViewModel
import com.galriren.momoassistant.presentation.security.securitysettings.SecuritySettingsViewModelFactory
import com.galriren.momoassistant.presentation.settings.SecurityScreen

/**
 * Security settings destination.
 *
 * Gated by [RequireActiveSession]; shows the per-wallet PIN status and
 * biometric availability and links to PIN setup, access PIN change and
 * device replacement.
 */
internal class SecurityDestination(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val pinVaultRepository: PinVaultRepository,
    private val activeWalletProfileRepository: ActiveWalletProfileRepository,
    private val biometricAuthenticator: BiometricAuthenticator,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The ViewModel is created inside this gate's content lambda, so it is only instantiated
        // when that content is composed.
        RequireActiveSession(
            sessionValid = sessionValid,
            onAuthenticationRequired = onAuthenticationRequired,
        ) {
            // Later recompositions get this same instance back from the ViewModelStoreOwner, so
            // its state outlives a single composition pass.
            val securitySettingsViewModel: SecuritySettingsViewModel = viewModel(
                factory = SecuritySettingsViewModelFactory(
                    pinVaultRepository = pinVaultRepository,
                    activeWalletProfileRepository = activeWalletProfileRepository,
                    biometricAuthenticator = biometricAuthenticator,
                ),
            )
            // collectAsState without an initial value works on a StateFlow. It uses the flow's
            // current value for the first frame and recomposes on each emission, so both fields
            // below always come from the latest state.
            val uiState by securitySettingsViewModel.uiState.collectAsState()

            // The three navigate calls push onto the stack without popUpTo, so back from PinSetup,
            // ChangeAccessPin or DeviceReplacement returns to this screen.
            SecurityScreen(
                onBackClick = { navController.popBackStack() },
                currentWalletPinStatuses = uiState.walletPinStatuses,
                biometricAvailability = uiState.biometricAvailability,
                onNavigateToPinSetup = { navController.navigate(Screen.PinSetup.route) },
                onChangeAccessPin = { navController.navigate(Screen.ChangeAccessPin.route) },
                onDeviceReplacement = { navController.navigate(Screen.DeviceReplacement.route) },
            )
        }
    }
}
