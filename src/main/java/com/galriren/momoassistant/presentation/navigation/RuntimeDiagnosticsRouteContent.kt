/*
 * Builds the runtime diagnostics destination. RequireActiveSession receives the session flag and
 * authentication callback, and its content wraps the given RuntimeDiagnostics in a factory, gets a
 * RuntimeDiagnosticsViewModel from Compose's viewModel, and passes it with a back-popping callback
 * to RuntimeDiagnosticsScreen.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.galriren.momoassistant.presentation.runtimediagnostics.RuntimeDiagnosticsScreen
import com.galriren.momoassistant.presentation.runtimediagnostics.RuntimeDiagnosticsViewModel
import com.galriren.momoassistant.presentation.runtimediagnostics.RuntimeDiagnosticsViewModelFactory
import com.galriren.momoassistant.runtime.v2.RuntimeDiagnostics

@Composable
internal fun RuntimeDiagnosticsRouteContent(
    navController: NavHostController,
    sessionValid: Boolean?,
    onAuthenticationRequired: () -> Unit,
    runtimeDiagnostics: RuntimeDiagnostics,
) {
    RequireActiveSession(
        sessionValid = sessionValid,
        onAuthenticationRequired = onAuthenticationRequired,
    ) {
        val factory = RuntimeDiagnosticsViewModelFactory(runtimeDiagnostics)
        // viewModel returns the instance already held by the current ViewModelStoreOwner if one
        // exists, so the factory and its runtimeDiagnostics are used only on first creation.
        val viewModel: RuntimeDiagnosticsViewModel = viewModel(factory = factory)
        val onBackClick: () -> Unit = remember(navController) { { navController.popBackStack() } }
        RuntimeDiagnosticsScreen(
            viewModel = viewModel,
            onBack = onBackClick,
        )
    }
}
