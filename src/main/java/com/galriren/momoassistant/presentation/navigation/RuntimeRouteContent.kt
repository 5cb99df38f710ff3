/*
 * Builds the runtime destination by handing RequireActiveSession the stored session flag, the
 * authentication callback and a content lambda. The view model and screen are created only inside
 * that lambda. The view model's factory receives the fourteen collaborators this class holds, from
 * the device repository and preferences, through the bootstrap, WebSocket, heartbeat, job and USSD
 * components, to the device code. From the screen the user can pop back or open the diagnostics
 * destination.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galriren.momoassistant.core.ussd.UssdProviderRegistry
import com.galriren.momoassistant.data.local.prefs.LastBalanceSnapshotPrefs
import com.galriren.momoassistant.data.local.prefs.RuntimeDevicePrefs
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.RuntimeDeviceRepository
import com.galriren.momoassistant.presentation.runtime.RuntimeScreen
import com.galriren.momoassistant.presentation.runtime.RuntimeViewModel
import com.galriren.momoassistant.presentation.runtime.RuntimeViewModelFactory
import com.galriren.momoassistant.runtime.v2.BootstrapOrchestrator
import com.galriren.momoassistant.runtime.v2.JobDispatcher
import com.galriren.momoassistant.runtime.v2.JobExecutionCoordinator
import com.galriren.momoassistant.runtime.v2.RuntimeConfigService
import com.galriren.momoassistant.runtime.v2.RuntimeV2HeartbeatScheduler
import com.galriren.momoassistant.runtime.v2.RuntimeWebSocketClient
import com.galriren.momoassistant.runtime.v2.engine.ussd.UssdExecutionEngine
import com.galriren.momoassistant.runtime.v2.session.ExecutionSessionManager

/**
 * Route content for the runtime screen, shown only while the session is active.
 */
internal class RuntimeRouteContent(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val runtimeDeviceRepository: RuntimeDeviceRepository,
    private val runtimeDevicePrefs: RuntimeDevicePrefs,
    private val lastBalanceSnapshotPrefs: LastBalanceSnapshotPrefs,
    private val bootstrapOrchestrator: BootstrapOrchestrator,
    private val runtimeWebSocketClient: RuntimeWebSocketClient,
    private val runtimeConfigService: RuntimeConfigService,
    private val runtimeV2HeartbeatScheduler: RuntimeV2HeartbeatScheduler,
    private val jobDispatcher: JobDispatcher,
    private val executionSessionManager: ExecutionSessionManager,
    private val ussdExecutionEngine: UssdExecutionEngine,
    private val networkProfileRepository: NetworkProfileRepository,
    private val ussdProviderRegistry: UssdProviderRegistry,
    private val jobExecutionCoordinator: JobExecutionCoordinator,
    private val platformDeviceCode: String,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // sessionValid goes through unchanged, null included, so RequireActiveSession alone
        // decides what each of null, true and false leads to.
        RequireActiveSession(
            sessionValid = sessionValid,
            onAuthenticationRequired = onAuthenticationRequired,
        ) {
            // The factory's arguments are positional, so their order must match
            // RuntimeViewModelFactory's constructor. viewModel() uses the factory only when no
            // RuntimeViewModel exists yet in the current ViewModelStoreOwner, so the factory
            // rebuilt on each recomposition leaves an existing instance and its state untouched.
            val vm: RuntimeViewModel = viewModel(factory = RuntimeViewModelFactory(
                runtimeDeviceRepository,
                runtimeDevicePrefs,
                lastBalanceSnapshotPrefs,
                bootstrapOrchestrator,
                runtimeWebSocketClient,
                runtimeConfigService,
                runtimeV2HeartbeatScheduler,
                jobDispatcher,
                executionSessionManager,
                ussdExecutionEngine,
                networkProfileRepository,
                ussdProviderRegistry,
                jobExecutionCoordinator,
                platformDeviceCode,
            ))
            // Both callbacks are remembered with navController as the key, so the screen receives
            // the same lambda instances across recompositions until the controller changes.
            RuntimeScreen(
                viewModel = vm,
                onBack = remember(navController) { { navController.popBackStack() } },
                onOpenDiagnostics = remember(navController) {
                    { navController.navigate(Screen.RuntimeDiagnostics.route) }
                },
            )
        }
    }
}
