/*
 * Builds the change-access-PIN destination. Invoking the class gets a ChangeAccessPinViewModel
 * from a factory that holds the two access-PIN use cases and the device owner repository, then
 * hands it to ChangeAccessPinScreen. The cancel and done callbacks both pop the navigation back
 * stack, so either path returns to the previous destination.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.usecase.security.ConfigureAgentAccessPinUseCase
import com.galriren.momoassistant.domain.usecase.security.VerifyAgentAccessPinUseCase
import com.galriren.momoassistant.presentation.security.accesspinchange.ChangeAccessPinScreen

internal class ChangeAccessPinContent(
    private val verifyAgentAccessPinUseCase: VerifyAgentAccessPinUseCase,
    private val configureAgentAccessPinUseCase: ConfigureAgentAccessPinUseCase,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke() {
        // The factory is used only when no ChangeAccessPinViewModel exists yet in the current
        // ViewModelStoreOwner. On recomposition the existing instance comes back and the newly
        // built factory goes unused.
        val viewModel: com.galriren.momoassistant.presentation.security.accesspinchange.ChangeAccessPinViewModel =
            viewModel(
                factory = com.galriren.momoassistant.presentation.security.accesspinchange.ChangeAccessPinViewModelFactory(
                    verifyAgentAccessPinUseCase = verifyAgentAccessPinUseCase,
                    configureAgentAccessPinUseCase = configureAgentAccessPinUseCase,
                    deviceOwnerRepository = deviceOwnerRepository
                )
            )
        // Keyed on navController, so the lambda keeps the same identity across recompositions. The
        // screen is not handed a fresh callback each time.
        val onBack: () -> Unit = remember(navController) {
            { navController.popBackStack() }
        }
        val onDone: () -> Unit = remember(navController) {
            {
                navController.popBackStack()
            }
        }
        ChangeAccessPinScreen(
            viewModel = viewModel,
            onCancel = onBack,
            onDone = onDone
        )
    }
}
