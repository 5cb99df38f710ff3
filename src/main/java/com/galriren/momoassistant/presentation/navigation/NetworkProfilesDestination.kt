/*
 * Registers the network profiles route and, inside the session wrapper, hands the repository, both
 * preference stores and the controller to NetworkProfilesRouteContent.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.galriren.momoassistant.data.local.prefs.NetworkProfilePrefs
import com.galriren.momoassistant.data.local.prefs.TransactionSafetyPrefs
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository

/**
 * Navigation destination whose content is wrapped in [RequireActiveSession].
 */
fun androidx.navigation.NavGraphBuilder.NetworkProfilesDestination(
    sessionValid: Boolean?,
    onAuthenticationRequired: () -> Unit,
    networkProfileRepository: NetworkProfileRepository,
    networkProfilePrefs: com.galriren.momoassistant.data.local.prefs.NetworkProfilePrefs,
    navController: NavHostController,
    transactionSafetyPrefs: com.galriren.momoassistant.data.local.prefs.TransactionSafetyPrefs
) {
    composable(
        route = Screen.NetworkProfiles.route
    ) {
        // sessionValid is nullable and passed through unchanged, so any handling of null belongs
        // to RequireActiveSession. This destination makes no check of its own and adds no logic
        // besides the wrapper.
        RequireActiveSession(sessionValid, onAuthenticationRequired) {
        NetworkProfilesRouteContent(
            networkProfileRepository = networkProfileRepository,
            networkProfilePrefs = networkProfilePrefs,
            navController = navController,
            transactionSafetyPrefs = transactionSafetyPrefs
        )
        }
    }
}
