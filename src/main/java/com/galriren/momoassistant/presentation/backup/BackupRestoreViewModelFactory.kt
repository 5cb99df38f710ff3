/*
 * Builds a BackupRestoreViewModel from five use cases held by this factory, so that a
 * ViewModelProvider can create it with those dependencies. Each create call makes a new instance
 * and passes the same use case objects in constructor order. A request for any other class fails
 * with IllegalArgumentException.
 */
package com.galriren.momoassistant.presentation.backup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.domain.usecase.backup.BackupValidationUseCase
import com.galriren.momoassistant.domain.usecase.backup.DatabaseBackupUseCase
import com.galriren.momoassistant.domain.usecase.backup.RestoreDatabaseUseCase
import com.galriren.momoassistant.domain.usecase.exportimport.UnifiedExportUseCase
import com.galriren.momoassistant.domain.usecase.exportimport.UnifiedImportUseCase

/**
 * Factory for creating BackupRestoreViewModel with dependency injection
 */
class BackupRestoreViewModelFactory(
    private val databaseBackupUseCase: DatabaseBackupUseCase,
    private val backupValidationUseCase: BackupValidationUseCase,
    private val restoreDatabaseUseCase: RestoreDatabaseUseCase,
    private val unifiedExportUseCase: UnifiedExportUseCase,
    private val unifiedImportUseCase: UnifiedImportUseCase
) : ViewModelProvider.Factory {
    
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true for BackupRestoreViewModel and for any of its supertypes, so
        // asking for ViewModel::class.java also gets this model.
        if (modelClass.isAssignableFrom(BackupRestoreViewModel::class.java)) {
            // Arguments must stay in the constructor's parameter order. The cast to T is
            // unchecked, which the suppression above allows.
            return BackupRestoreViewModel(
                databaseBackupUseCase,
                backupValidationUseCase,
                restoreDatabaseUseCase,
                unifiedExportUseCase,
                unifiedImportUseCase
            ) as T
        }
        // A request for an unrelated class ends here instead of returning null, so a wrong class
        // fails on the first request.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
