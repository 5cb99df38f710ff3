/*
 * Shows the agent audit screen. Its view model comes from a factory built over the transaction,
 * user and organization repositories, and its back action pops the navigation back stack.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.repository.UserRepository
import com.galriren.momoassistant.presentation.audit.AgentAuditScreen
import com.galriren.momoassistant.presentation.audit.AgentAuditViewModel
import com.galriren.momoassistant.presentation.audit.AgentAuditViewModelFactory

@Suppress("NOTHING_TO_INLINE")
internal class AgentAuditContent(
    private val transactionRepository: TransactionRepository,
    private val userRepository: UserRepository,
    private val organizationRepository: OrganizationRepository,
    private val navController: NavHostController,
) {
    /**
     * viewModel() reuses an existing AgentAuditViewModel from the current ViewModelStoreOwner. The
     * factory built here on each recomposition is used only when no such view model exists yet.
     */
    @Composable
    operator fun invoke() { AgentAuditScreen(
            viewModel = viewModel<AgentAuditViewModel>(
                factory = AgentAuditViewModelFactory(transactionRepository, userRepository, organizationRepository)
            ),
            onBack = { navController.popBackStack() },
        ) }
}
