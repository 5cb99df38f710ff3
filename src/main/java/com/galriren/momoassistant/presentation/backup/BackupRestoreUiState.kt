/*
 * Holds one immutable snapshot of backup, restore, export and import state: a loading flag, status
 * and error text, produced or validated files, parsed manifest, metadata and database bytes, and
 * restore flags.
 */
package com.galriren.momoassistant.presentation.backup

import com.galriren.momoassistant.core.backup.model.BackupManifest
import com.galriren.momoassistant.core.backup.model.BackupMetadata
import java.io.File

/**
 * Every field has a default, so the no-argument constructor gives the idle state; generated equals
 * compares validatedDatabaseBytes by array reference, not content.
 */
data class BackupRestoreUiState(
    val isLoading: Boolean = false,
    val statusMessage: String? = null,
    val errorMessage: String? = null,
    val lastCreatedBackupFile: File? = null,
    val validatedManifest: BackupManifest? = null,
    val validatedMetadata: BackupMetadata? = null,
    val validatedDatabaseBytes: ByteArray? = null,
    val validatedBackupFile: File? = null,
    val isRestoreConfirmed: Boolean = false,
    val isRestoreSuccess: Boolean = false,
    // Export/import result tracking
    val lastExportedFile: File? = null,
    val exportSummary: String? = null,
    val importSummary: String? = null
)
