/*
 * Shows the USSD flow settings list behind the RequireActiveSession gate. Its ViewModel is built
 * from the network profile and USSD flow config repositories, and its two exits either push the
 * editor for a chosen profile and flow type or pop back.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.UssdFlowConfigRepository
import com.galriren.momoassistant.presentation.settings.UssdFlowsScreen
import com.galriren.momoassistant.presentation.settings.UssdFlowsViewModel
import com.galriren.momoassistant.presentation.settings.UssdFlowsViewModelFactory

internal class UssdFlowsDestination(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val networkProfileRepository: NetworkProfileRepository,
    private val ussdFlowConfigRepository: UssdFlowConfigRepository,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // sessionValid and onAuthenticationRequired are passed on unchanged. The ViewModel is
        // requested inside the gated block, so it is only created if RequireActiveSession composes
        // that content.
        RequireActiveSession(
            sessionValid = sessionValid,
            onAuthenticationRequired = onAuthenticationRequired,
        ) {
            val viewModel: UssdFlowsViewModel = viewModel(
                factory = UssdFlowsViewModelFactory(
                    networkProfileRepository = networkProfileRepository,
                    ussdFlowConfigRepository = ussdFlowConfigRepository,
                ),
            )
            // The editor route is pushed without popUpTo, so Back from the editor returns to this
            // list. Only profile.id and type are encoded into the route.
            UssdFlowsScreen(
                viewModel = viewModel,
                onNavigateToEditor = remember(navController) {
                    { profile, type ->
                        navController.navigate(Screen.UssdFlowEditor.createRoute(profile.id, type))
                    }
                },
                onNavigateBack = remember(navController) { { navController.popBackStack() } },
            )
        }
    }
}
