/*
 * Wraps the agent audit content in a session gate. RequireActiveSession receives the session flag,
 * the authentication callback and a lambda that builds AgentAuditContent from the held
 * repositories and navigation controller.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.repository.UserRepository

@Suppress("NOTHING_TO_INLINE")
internal class AgentAuditDestination(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val transactionRepository: TransactionRepository,
    private val userRepository: UserRepository,
    private val organizationRepository: OrganizationRepository,
    private val navController: NavHostController,
) {
    /**
     * The screen is built only if RequireActiveSession runs the lambda. A fresh AgentAuditContent,
     * holding only references, is made each time the lambda runs.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) { RequireActiveSession(sessionValid, onAuthenticationRequired,
        { AgentAuditContent(transactionRepository, userRepository, organizationRepository, navController)() })
    }
}
