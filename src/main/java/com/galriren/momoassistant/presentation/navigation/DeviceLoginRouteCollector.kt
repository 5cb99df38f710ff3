/*
 * Reacts to each emitted Unit signal by calling onAuthenticationRequired, unless navigation
 * already sits on the device-login route.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector

internal class DeviceLoginRouteCollector internal constructor(
    private val navController: NavHostController,
    private val onAuthenticationRequired: () -> Unit
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
            // A null route, such as with no back-stack entry, counts as elsewhere and triggers the
            // callback.
            val currentRoute = navController.currentBackStackEntry?.destination?.route
            if (currentRoute != Screen.DeviceLogin.route) {
                onAuthenticationRequired()
            }
    }
}
