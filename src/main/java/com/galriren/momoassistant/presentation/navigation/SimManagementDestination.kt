/*
 * Registers the SIM management route and, inside the session wrapper, forwards the SIM info
 * provider, both repositories, the context resolver and the controller to
 * SimManagementRouteContent.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.data.sim.SimContextResolver
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.SimNetworkAssociationRepository

/**
 * Navigation destination whose content is wrapped in [RequireActiveSession].
 */
fun androidx.navigation.NavGraphBuilder.SimManagementDestination(
    sessionValid: Boolean?,
    onAuthenticationRequired: () -> Unit,
    simInfoProvider: SimInfoProvider,
    networkProfileRepository: NetworkProfileRepository,
    simNetworkAssociationRepository: SimNetworkAssociationRepository,
    simContextResolver: SimContextResolver,
    navController: NavHostController
) {
    // The route string comes from Screen.SimManagement, so navigating to that same route shows
    // this content.
    composable(
        route = Screen.SimManagement.route
    ) {
        RequireActiveSession(sessionValid, onAuthenticationRequired) {
        // The four dependencies are passed unchanged. This destination creates nothing itself and
        // adds no logic besides the session wrapper.
        SimManagementRouteContent(
            simInfoProvider = simInfoProvider,
            networkProfileRepository = networkProfileRepository,
            simNetworkAssociationRepository = simNetworkAssociationRepository,
            simContextResolver = simContextResolver,
            navController = navController
        )
        }
    }
}
