/*
 * Makes the station management screen a navigation destination in the same way: Content wraps the
 * screen in RequireActiveSession using the nullable session flag and authentication callback, and
 * inside that block creates a StationViewModel from four repositories before showing the screen.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.StationRepository
import com.galriren.momoassistant.domain.repository.UserRepository
import com.galriren.momoassistant.presentation.station.StationManagementScreen
import com.galriren.momoassistant.presentation.station.StationViewModel
import com.galriren.momoassistant.presentation.station.StationViewModelFactory

internal class StationManagementRoute(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val stationRepository: StationRepository,
    private val organizationRepository: OrganizationRepository,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val userRepository: UserRepository,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        RequireActiveSession(sessionValid, onAuthenticationRequired) {
            // The four repositories go to the factory in the order station, organization, device
            // owner, user, and viewModel calls the factory only when no StationViewModel exists in
            // the current ViewModelStoreOwner, so the same instance survives recomposition.
            val viewModel: StationViewModel = viewModel(
                factory = StationViewModelFactory(
                    stationRepository,
                    organizationRepository,
                    deviceOwnerRepository,
                    userRepository
                )
            )
            // The second argument pops the back stack, returning to whichever destination opened
            // this one.
            StationManagementScreen(
                viewModel,
                { navController.popBackStack() }
            )
        }
    }
}
