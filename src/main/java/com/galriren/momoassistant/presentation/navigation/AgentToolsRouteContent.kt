/*
 * Shows the agent tools screen only inside RequireActiveSession, and connects its two callbacks to
 * the navigation controller. One callback opens the transaction form with the tool output's amount
 * as the seed, and the other pops back.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galriren.momoassistant.domain.repository.ToolHistoryRepository
import com.galriren.momoassistant.tools.navigation.AgentToolsScreen

/**
 * The session flag and callbacks are fixed when the object is built, and invoke reads these fields
 * on every composition, so a changed sessionValid needs a new instance.
 */
internal class AgentToolsRouteContent(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val toolHistoryRepository: ToolHistoryRepository,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // What appears when the nullable flag is null or false is decided by RequireActiveSession,
        // not here.
        RequireActiveSession(sessionValid, onAuthenticationRequired) {
            // Only output.amount and the transaction type reach the form route, as seedAmount and
            // transactionType.
            AgentToolsScreen(
                toolHistoryRepository = toolHistoryRepository,
                onNavigateToTransactionEntry = { transactionType, output ->
                    navController.navigate(
                        Screen.TransactionForm.createRoute(
                            transactionType = transactionType,
                            seedAmount = output.amount
                        )
                    )
                },
                onBack = { navController.popBackStack() }
            )
        }
    }
}
