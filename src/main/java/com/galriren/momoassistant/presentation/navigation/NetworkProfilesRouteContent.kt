/*
 * Creates or reuses the NetworkProfilesViewModel for the current back stack entry and shows
 * NetworkProfilesScreen with a back action that pops the navigation stack.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.galriren.momoassistant.data.local.prefs.NetworkProfilePrefs
import com.galriren.momoassistant.data.local.prefs.TransactionSafetyPrefs
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.presentation.settings.NetworkProfilesScreen
import com.galriren.momoassistant.presentation.settings.NetworkProfilesViewModel
import com.galriren.momoassistant.presentation.settings.NetworkProfilesViewModelFactory

@Composable
fun NetworkProfilesRouteContent(
    networkProfileRepository: NetworkProfileRepository,
    networkProfilePrefs: com.galriren.momoassistant.data.local.prefs.NetworkProfilePrefs,
    navController: NavHostController,
    transactionSafetyPrefs: com.galriren.momoassistant.data.local.prefs.TransactionSafetyPrefs
) {
    // A new factory object is created on every recomposition, but viewModel uses it only when the
    // entry's store has no NetworkProfilesViewModel yet. The repository and profile prefs are
    // therefore bound at first creation.
    val viewModel = viewModel<NetworkProfilesViewModel>(
        factory = NetworkProfilesViewModelFactory(
            repository = networkProfileRepository,
            networkProfilePrefs = networkProfilePrefs
        )
    )

    // transactionSafetyPrefs bypasses the view model and goes straight to the screen, while the
    // other preference store reaches it only through the factory.
    NetworkProfilesScreen(
        viewModel = viewModel,
        onBack = remember(navController) { { navController.popBackStack() } },
        transactionSafetyPrefs = transactionSafetyPrefs
    )
}
