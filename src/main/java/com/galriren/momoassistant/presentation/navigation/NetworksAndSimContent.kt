package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.galriren.momoassistant.presentation.settings.NetworksAndSimScreen

@Suppress("NOTHING_TO_INLINE")
internal class NetworksAndSimContent(
    private val navController: NavHostController,
) {
    /**
     * The navigate calls push their route on top of this one, so popping from there returns here;
     * back pops this entry itself.
     */
    @Composable
    operator fun invoke() { NetworksAndSimScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToSimManagement = {
                navController.navigate(Screen.SimManagement.route)
            },
            onNavigateToNetworkProfiles = {
                navController.navigate(Screen.NetworkProfiles.route)
            },
            onNavigateToUssdFlows = { navController.navigate(Screen.UssdFlows.route) },
        ) }
}
