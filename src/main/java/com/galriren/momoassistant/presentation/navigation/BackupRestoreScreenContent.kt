/*
 * Builds the backup and restore destination, which takes no session parameters. The five use cases
 * from the caller go into BackupRestoreViewModelFactory, Compose's viewModel obtains the
 * BackupRestoreViewModel through it, and BackupRestoreScreen gets that view model plus a callback
 * that pops the navigation stack.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.galriren.momoassistant.presentation.backup.BackupRestoreScreen
import com.galriren.momoassistant.presentation.backup.BackupRestoreViewModel
import com.galriren.momoassistant.presentation.backup.BackupRestoreViewModelFactory

@Composable
internal fun BackupRestoreScreenContent(
    navController: NavHostController,
    databaseBackupUseCase: com.galriren.momoassistant.domain.usecase.backup.DatabaseBackupUseCase,
    backupValidationUseCase: com.galriren.momoassistant.domain.usecase.backup.BackupValidationUseCase,
    restoreDatabaseUseCase: com.galriren.momoassistant.domain.usecase.backup.RestoreDatabaseUseCase,
    unifiedExportUseCase: com.galriren.momoassistant.domain.usecase.exportimport.UnifiedExportUseCase,
    unifiedImportUseCase: com.galriren.momoassistant.domain.usecase.exportimport.UnifiedImportUseCase,
) {
    val viewModelFactory = BackupRestoreViewModelFactory(
        databaseBackupUseCase = databaseBackupUseCase,
        backupValidationUseCase = backupValidationUseCase,
        restoreDatabaseUseCase = restoreDatabaseUseCase,
        unifiedExportUseCase = unifiedExportUseCase,
        unifiedImportUseCase = unifiedImportUseCase
    )

    // A new factory is created on every recomposition, but viewModel uses it only when the current
    // ViewModelStoreOwner holds no BackupRestoreViewModel yet; later compositions get the stored
    // instance.
    val viewModel: BackupRestoreViewModel = viewModel(factory = viewModelFactory)
    // The Boolean returned by popBackStack is discarded so the lambda fits the () -> Unit callback
    // type.
    val onBackClick: () -> Unit = remember(navController) { { navController.popBackStack() } }

    BackupRestoreScreen(
        viewModel = viewModel,
        onBackClick = onBackClick
    )
}
