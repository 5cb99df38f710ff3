/*
 * Wraps the PIN setup screen in RequireActiveSession, passing it the session flag, the
 * authentication callback and a content block. The block builds a PinSetupViewModel from a factory
 * holding the PIN configuration use case and the active wallet profile repository. It then gives
 * PinSetupScreen a back callback and a completion callback, and each of them pops the back stack.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galriren.momoassistant.domain.repository.ActiveWalletProfileRepository
import com.galriren.momoassistant.domain.usecase.security.ConfigurePinUseCase
import com.galriren.momoassistant.presentation.security.pinsetup.PinSetupScreen

/**
 * sessionValid is nullable and goes to RequireActiveSession as it is. This class never reads it
 * itself.
 */
internal class PinSetupDestination(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val configurePinUseCase: ConfigurePinUseCase,
    private val activeWalletProfileRepository: ActiveWalletProfileRepository,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        RequireActiveSession(
            sessionValid = sessionValid,
            onAuthenticationRequired = onAuthenticationRequired
        ) {
            // viewModel() returns any PinSetupViewModel already held by the current
            // ViewModelStoreOwner, so the factory built here only matters the first time the view
            // model is created.
            val viewModel: com.galriren.momoassistant.presentation.security.pinsetup.PinSetupViewModel =
                viewModel(
                    factory = com.galriren.momoassistant.presentation.security.pinsetup.PinSetupViewModelFactory(
                        configurePinUseCase = configurePinUseCase,
                        activeWalletProfileRepository = activeWalletProfileRepository
                    )
                )
            val onBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }
            // This callback is passed as onPinConfigured, so a finished setup leaves the screen
            // the same way pressing back does.
            val onDone: () -> Unit = remember(navController) {
                {
                    navController.popBackStack()
                }
            }
            PinSetupScreen(
                onBack = onBack,
                onPinConfigured = onDone,
                model = viewModel
            )
        }
    }
}
