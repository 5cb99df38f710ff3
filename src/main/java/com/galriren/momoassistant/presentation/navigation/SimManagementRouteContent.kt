/*
 * Creates or reuses the SimManagementViewModel for the current back stack entry from four SIM and
 * network dependencies, then shows SimManagementScreen with that view model and a back action.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.data.sim.SimContextResolver
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.SimNetworkAssociationRepository
import com.galriren.momoassistant.presentation.settings.SimManagementScreen
import com.galriren.momoassistant.presentation.settings.SimManagementViewModel
import com.galriren.momoassistant.presentation.settings.SimManagementViewModelFactory

@Composable
fun SimManagementRouteContent(
    simInfoProvider: SimInfoProvider,
    networkProfileRepository: NetworkProfileRepository,
    simNetworkAssociationRepository: SimNetworkAssociationRepository,
    simContextResolver: SimContextResolver,
    navController: NavHostController
) {
    // viewModel consults the factory only when the entry's store lacks a SimManagementViewModel,
    // so the dependencies given at first creation stay in use until the entry is popped.
    val viewModel = viewModel<SimManagementViewModel>(
        factory = SimManagementViewModelFactory(
            simInfoProvider = simInfoProvider,
            networkProfileRepository = networkProfileRepository,
            simNetworkAssociationRepository = simNetworkAssociationRepository,
            simContextResolver = simContextResolver
        )
    )

    // remember keyed on navController keeps one back lambda per controller, giving the screen the
    // same callback across recompositions.
    SimManagementScreen(
        viewModel = viewModel,
        onNavigateBack = remember(navController) { { navController.popBackStack() } }
    )
}
