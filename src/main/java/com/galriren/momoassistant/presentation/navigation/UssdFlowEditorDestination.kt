/*
 * Opens the USSD flow editor for one network profile and one transaction type, both read from the
 * navigation arguments of the back stack entry. Inside the RequireActiveSession content block it
 * turns those arguments into a UssdFlowEditorViewModel. The factory also carries the network
 * profile repository, the flow config repository and the USSD provider registry. It then shows
 * UssdFlowEditorScreen with a back callback that pops the back stack.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galriren.momoassistant.core.ussd.UssdProviderRegistry
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.UssdFlowConfigRepository
import com.galriren.momoassistant.presentation.settings.UssdFlowEditorScreen
import com.galriren.momoassistant.presentation.settings.UssdFlowEditorViewModel
import com.galriren.momoassistant.presentation.settings.UssdFlowEditorViewModelFactory

internal class UssdFlowEditorDestination(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val networkProfileRepository: NetworkProfileRepository,
    private val ussdFlowConfigRepository: UssdFlowConfigRepository,
    private val ussdProviderRegistry: UssdProviderRegistry,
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
            // A missing arguments bundle gives 0L through the elvis, and Bundle.getLong also
            // returns 0L when the key is absent. Either way, 0L is the id the view model receives.
            val networkProfileId =
                backStackEntry.arguments?.getLong("networkProfileId") ?: 0L
            val transactionTypeName =
                backStackEntry.arguments?.getString("transactionType")
            // Matches the argument by exact enum name, so "CASH_IN" resolves directly. A null,
            // unknown or differently cased value such as "cash_in" finds no entry and falls back
            // to CASH_IN.
            val transactionType = TransactionType.entries.firstOrNull {
                it.name == transactionTypeName
            } ?: TransactionType.CASH_IN

            // The parsed id and type reach the view model only when the factory creates it. Later
            // recompositions return the existing instance unchanged.
            val viewModel: UssdFlowEditorViewModel = viewModel(
                factory = UssdFlowEditorViewModelFactory(
                    networkProfileId = networkProfileId,
                    transactionType = transactionType,
                    networkProfileRepository = networkProfileRepository,
                    ussdFlowConfigRepository = ussdFlowConfigRepository,
                    ussdProviderRegistry = ussdProviderRegistry
                )
            )
            val onBack: () -> Unit = remember(navController) {
                { navController.popBackStack() }
            }

            UssdFlowEditorScreen(
                viewModel = viewModel,
                onBackClick = onBack
            )
        }
    }
}
