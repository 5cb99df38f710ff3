/*
 * Gates the networks and SIM settings content behind RequireActiveSession, passing it the nullable
 * session flag and the authentication callback.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Suppress("NOTHING_TO_INLINE")
internal class NetworksAndSimDestination(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val navController: NavHostController,
) {
    /**
     * NetworksAndSimContent is created inside the lambda, so nothing is built unless the gate
     * invokes it.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) { RequireActiveSession(sessionValid, onAuthenticationRequired,
        { NetworksAndSimContent(navController)() })
    }
}
