/*
 * Shows the support and advanced settings screen, whose view model is made by a factory over the
 * job execution coordinator. Back pops this entry, and the backup action navigates to
 * Screen.BackupRestore.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.galriren.momoassistant.presentation.settings.SupportAdvancedScreen
import com.galriren.momoassistant.presentation.settings.SupportAdvancedViewModel
import com.galriren.momoassistant.presentation.settings.SupportAdvancedViewModelFactory
import com.galriren.momoassistant.runtime.v2.JobExecutionCoordinator

@Suppress("NOTHING_TO_INLINE")
internal class SupportAdvancedContent(
    private val jobExecutionCoordinator: JobExecutionCoordinator,
    private val navController: NavHostController,
) {
    /**
     * The factory is used only when the current ViewModelStoreOwner has no
     * SupportAdvancedViewModel yet. Backup-and-restore is pushed above this entry, so leaving it
     * lands back here.
     */
    @Composable
    operator fun invoke() { SupportAdvancedScreen(
            onNavigateBack = { navController.popBackStack() },
            viewModel = viewModel<SupportAdvancedViewModel>(factory = SupportAdvancedViewModelFactory(jobExecutionCoordinator)),
            onNavigateToBackupRestore = {
                navController.navigate(Screen.BackupRestore.route)
            },
        ) }
}
