/*
 * Registers the import route in a navigation graph and shows ImportScreen inside the session
 * wrapper. The screen's ImportViewModel is built from the backup use cases and the unified export
 * and import use cases. The caller supplies every dependency, so this extension only wires them
 * together, and back navigation pops the controller's stack.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.galriren.momoassistant.domain.usecase.backup.BackupValidationUseCase
import com.galriren.momoassistant.domain.usecase.backup.DatabaseBackupUseCase
import com.galriren.momoassistant.domain.usecase.backup.RestoreDatabaseUseCase
import com.galriren.momoassistant.domain.usecase.exportimport.UnifiedExportUseCase
import com.galriren.momoassistant.domain.usecase.exportimport.UnifiedImportUseCase
import com.galriren.momoassistant.presentation.backup.ImportScreen
import com.galriren.momoassistant.presentation.backup.ImportViewModel
import com.galriren.momoassistant.presentation.backup.ImportViewModelFactory

/**
 * Navigation destination whose content is wrapped in [RequireActiveSession].
 */
fun androidx.navigation.NavGraphBuilder.ImportDestination(
    sessionValid: Boolean?,
    onAuthenticationRequired: () -> Unit,
    databaseBackupUseCase: DatabaseBackupUseCase,
    backupValidationUseCase: com.galriren.momoassistant.domain.usecase.backup.BackupValidationUseCase,
    restoreDatabaseUseCase: RestoreDatabaseUseCase,
    unifiedExportUseCase: UnifiedExportUseCase,
    unifiedImportUseCase: UnifiedImportUseCase,
    navController: NavHostController
) {
    // The block runs each time the Screen.Import.route entry is shown, so the view model lookup
    // below is scoped to that back stack entry.
    composable(
        route = Screen.Import.route
    ) {
        RequireActiveSession(sessionValid, onAuthenticationRequired) {
        // The initializer lambda runs only when the entry has no ImportViewModel yet. Later
        // recompositions reuse the stored instance, so the factory is built once per entry rather
        // than on every recomposition.
        val viewModel = viewModel<ImportViewModel> {
            ImportViewModelFactory(
                databaseBackupUseCase = databaseBackupUseCase,
                backupValidationUseCase = backupValidationUseCase,
                restoreDatabaseUseCase = restoreDatabaseUseCase,
                unifiedExportUseCase = unifiedExportUseCase,
                unifiedImportUseCase = unifiedImportUseCase
            ).create(ImportViewModel::class.java)
        }
        
        // remember keyed on navController keeps the same back lambda across recompositions while
        // the controller is unchanged.
        ImportScreen(
            onBackPressed = remember(navController) { { navController.popBackStack() } },
            viewModel = viewModel
        )
        }
    }
}
