/*
 * Makes the member management screen a navigation destination: Content gives RequireActiveSession
 * the nullable session flag and authentication callback, and its block creates a
 * MemberManagementViewModel from the platform API client and session preferences, then shows the
 * screen with a back action.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galriren.momoassistant.data.local.prefs.PlatformSessionPrefs
import com.galriren.momoassistant.presentation.members.MemberManagementScreen
import com.galriren.momoassistant.presentation.members.MemberManagementViewModel
import com.galriren.momoassistant.presentation.members.MemberManagementViewModelFactory
import com.galriren.momoassistant.runtime.platform.PlatformApiClient

internal class MemberManagementRoute(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val platformApiClient: PlatformApiClient,
    private val platformSessionPrefs: PlatformSessionPrefs,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        RequireActiveSession(sessionValid, onAuthenticationRequired) {
            // The factory receives both dependencies, but viewModel only invokes it when the
            // current ViewModelStoreOwner has no MemberManagementViewModel yet; otherwise it
            // returns the existing instance.
            val viewModel: MemberManagementViewModel =
                viewModel(
                    factory = MemberManagementViewModelFactory(
                        platformApiClient,
                        platformSessionPrefs
                    )
                )
            // The back action pops the nav back stack instead of navigating to a fixed route.
            MemberManagementScreen(
                viewModel,
                { navController.popBackStack() }
            )
        }
    }
}
