/*
 * Gates the support and advanced settings content behind RequireActiveSession, forwarding the job
 * execution coordinator and navigation controller into SupportAdvancedContent.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galriren.momoassistant.runtime.v2.JobExecutionCoordinator

@Suppress("NOTHING_TO_INLINE")
internal class SupportAdvancedDestination(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
    private val jobExecutionCoordinator: JobExecutionCoordinator,
    private val navController: NavHostController,
) {
    /**
     * The content object, and with it the view model lookup, is created only when the gate invokes
     * this lambda.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) { RequireActiveSession(sessionValid, onAuthenticationRequired,
        { SupportAdvancedContent(jobExecutionCoordinator, navController)() })
    }
}
