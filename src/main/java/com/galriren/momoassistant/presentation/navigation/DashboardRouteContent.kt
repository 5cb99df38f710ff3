/*
 * Builds the dashboard destination. After the session check it obtains a DashboardViewModel
 * through a factory fed with eleven of the constructor dependencies, then wires the dashboard's
 * user actions to navigation. Each action is a lambda, remembered against the NavHostController,
 * that pushes one route: either a transaction form route built by
 * Screen.TransactionForm.createRoute, or a fixed route for agent tools, device trust or network
 * profiles.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galriren.momoassistant.core.finance.balance.BalanceSynchronizationService
import com.galriren.momoassistant.core.security.trust.DeviceTrustService
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.core.wallet.ActiveWalletContext
import com.galriren.momoassistant.data.local.prefs.PrivacyModePrefs
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.repository.ActiveWalletProfileRepository
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.repository.UserRepository
import com.galriren.momoassistant.domain.repository.security.GatewayMigrationStore
import com.galriren.momoassistant.domain.usecase.security.MigrateToGatewayKeystoreUseCase
import com.galriren.momoassistant.presentation.dashboard.DashboardScreen
import com.galriren.momoassistant.presentation.dashboard.DashboardViewModel
import com.galriren.momoassistant.presentation.dashboard.DashboardViewModelFactory

/**
 * The session flag and the callback go to RequireActiveSession, navController drives the action
 * lambdas, and every other field is used only to build the ViewModel factory. All values are fixed
 * when the instance is constructed.
 */
internal class DashboardRouteContent(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val transactionRepository: TransactionRepository,
    private val activeWalletProfileRepository: ActiveWalletProfileRepository,
    private val activeWalletContext: ActiveWalletContext,
    private val simInfoProvider: SimInfoProvider,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val userRepository: UserRepository,
    private val gatewayMigrationPrefs: GatewayMigrationStore,
    private val migrateToGatewayKeystoreUseCase: MigrateToGatewayKeystoreUseCase,
    private val deviceTrustService: DeviceTrustService,
    private val privacyModePrefs: PrivacyModePrefs,
    private val balanceSynchronizationService: BalanceSynchronizationService,
    private val navController: NavHostController,
) {
    /**
     * Has the same shape as AuthenticatedRouteContent's invoke, but neither parameter is read
     * here. The result is whatever RequireActiveSession returns, with the dashboard content as its
     * lambda.
     */
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) =
        RequireActiveSession(sessionValid, onAuthenticationRequired) {
            // viewModel() looks the ViewModel up in the current ViewModelStoreOwner, which inside
            // a NavHost destination is its back stack entry, and calls the factory only when no
            // DashboardViewModel is stored there yet. A new factory object is built on every
            // recomposition, but an existing ViewModel is returned unchanged, so the dependencies
            // it received when first created stay in use until that entry is cleared.
            val viewModel: DashboardViewModel = viewModel(
                factory = DashboardViewModelFactory(
                    transactionRepository,
                    activeWalletProfileRepository,
                    activeWalletContext,
                    simInfoProvider,
                    deviceOwnerRepository,
                    userRepository,
                    gatewayMigrationPrefs,
                    migrateToGatewayKeystoreUseCase,
                    deviceTrustService,
                    privacyModePrefs,
                    balanceSynchronizationService,
                ),
            )
            // remember keyed on navController returns the same lambda across recompositions until
            // a different controller instance arrives, so DashboardScreen receives a stable
            // callback reference. The chosen transaction type is the only input to the route.
            val onCreateTransaction = remember(navController) {
                { type: TransactionType ->
                    navController.navigate(Screen.TransactionForm.createRoute(type))
                }
            }
            // Reopens the form tied to an earlier transaction. For a tapped transaction, both its
            // own transactionType and its id go into createRoute, so the form route carries the
            // type of the tapped item along with the id to repeat from.
            val onTransactionClick = remember(navController) {
                { transaction: Transaction ->
                    navController.navigate(
                        Screen.TransactionForm.createRoute(
                            transactionType = transaction.transactionType,
                            repeatFromTransactionId = transaction.id,
                        ),
                    )
                }
            }
            // This callback and the two that follow take no argument and navigate to a fixed route
            // held on Screen, so they carry no per-item data into the destination.
            val onAgentToolsClick = remember(navController) {
                {
                    navController.navigate(Screen.AgentTools.route)
                }
            }
            val onDeviceTrustClick = remember(navController) {
                {
                    navController.navigate(Screen.DeviceTrustDetail.route)
                }
            }
            val onNetworkProfilesClick = remember(navController) {
                {
                    navController.navigate(Screen.NetworkProfiles.route)
                }
            }
            // The screen gets only the ViewModel and the five navigation lambdas; this class
            // passes no repository or service to it directly, and every navigation out of the
            // dashboard shown here goes through these callbacks.
            DashboardScreen(
                viewModel = viewModel,
                onCreateTransaction = onCreateTransaction,
                onTransactionClick = onTransactionClick,
                onAgentToolsClick = onAgentToolsClick,
                onDeviceTrustClick = onDeviceTrustClick,
                onNetworkProfilesClick = onNetworkProfilesClick,
            )
        }
}
