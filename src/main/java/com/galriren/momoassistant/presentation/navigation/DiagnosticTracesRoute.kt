/*
 * Makes the diagnostic traces screen a navigation destination by passing RequireActiveSession the
 * session flag, the authentication callback and a block that builds a view model from the trace
 * DAO and shows the screen with a back action that pops the nav stack.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galriren.momoassistant.data.local.dao.DiagnosticTraceDao
import com.galriren.momoassistant.presentation.diagnostics.DiagnosticTracesScreen
import com.galriren.momoassistant.presentation.diagnostics.DiagnosticTracesViewModel
import com.galriren.momoassistant.presentation.diagnostics.DiagnosticTracesViewModelFactory

internal class DiagnosticTracesRoute(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val diagnosticTraceDao: DiagnosticTraceDao,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        RequireActiveSession(sessionValid, onAuthenticationRequired) {
            // viewModel returns the instance already held by the current ViewModelStoreOwner, so
            // this factory is only used on first creation and recompositions keep the same model.
            val viewModel: DiagnosticTracesViewModel =
                viewModel(
                    factory = DiagnosticTracesViewModelFactory(diagnosticTraceDao)
                )
            DiagnosticTracesScreen(
                viewModel,
                { navController.popBackStack() }
            )
        }
    }
}
