/*
 * Drives the backup screen by running each backup, validation, restore, export and import use case
 * in viewModelScope and publishing the outcome as one immutable BackupRestoreUiState. Every
 * operation first sets isLoading, awaits its use case, then copies the current state with the
 * result or error message. Restoring is two steps: validateBackupFile stores the checked database
 * bytes in the state, and confirmAndRestore consumes them, so it does nothing until a validation
 * has succeeded. cancelRestore drops the pending validation and clearMessages resets only the two
 * message fields.
 */
package com.galriren.momoassistant.presentation.backup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.domain.usecase.backup.BackupValidationUseCase
import com.galriren.momoassistant.domain.usecase.backup.DatabaseBackupUseCase
import com.galriren.momoassistant.domain.usecase.backup.RestoreDatabaseUseCase
import com.galriren.momoassistant.domain.usecase.exportimport.UnifiedExportUseCase
import com.galriren.momoassistant.domain.usecase.exportimport.UnifiedImportUseCase
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel responsable de la création et de la restauration de sauvegardes.
 */
class BackupRestoreViewModel(
    private val databaseBackupUseCase: DatabaseBackupUseCase,
    private val backupValidationUseCase: BackupValidationUseCase,
    private val restoreDatabaseUseCase: RestoreDatabaseUseCase,
    private val unifiedExportUseCase: UnifiedExportUseCase,
    private val unifiedImportUseCase: UnifiedImportUseCase
) : ViewModel() {

    /**
     * Only this class writes the state, and every update is a copy of the current value, so fields
     * not named in a copy keep their previous values.
     */
    private val _uiState = MutableStateFlow(BackupRestoreUiState())
    /**
     * Read-only view that the UI collects; it always holds the latest copied state.
     */
    val uiState: StateFlow<BackupRestoreUiState> = _uiState.asStateFlow()

    /**
     * Crée une sauvegarde de la base de données.
     * 
     * @param adminPassword Mot de passe administrateur
     */
    fun createBackup(adminPassword: String) {
        // Also clearing errorMessage means a previous failure is not shown next to the new
        // progress text.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                statusMessage = "Création de la sauvegarde en cours...",
                errorMessage = null
            )

            // On success errorMessage stays null from the step above, and the created file is kept
            // so the UI can refer to it after the message is cleared.
            when (val result = databaseBackupUseCase(adminPassword)) {
                is DatabaseBackupUseCase.BackupResult.Success -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        statusMessage = "Sauvegarde réussie : ${result.backupFile.name}",
                        lastCreatedBackupFile = result.backupFile
                    )
                }
                is DatabaseBackupUseCase.BackupResult.Error -> {
                    // statusMessage is nulled so the progress text does not remain beside the
                    // error.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        statusMessage = null,
                        errorMessage = result.message
                    )
                }
            }
        }
    }

    /**
     * Valide un fichier de sauvegarde et prépare la restauration.
     * 
     * @param file Fichier de sauvegarde
     * @param adminPassword Mot de passe administrateur
     */
    fun validateBackupFile(file: File, adminPassword: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                statusMessage = "Validation du fichier de sauvegarde...",
                errorMessage = null
            )

            when (val result = backupValidationUseCase(file, adminPassword)) {
                is BackupValidationUseCase.ValidationResult.Valid -> {
                    // Manifest, metadata, bytes and file are stored together; the bytes are what
                    // confirmAndRestore later writes, and isRestoreConfirmed is reset so each new
                    // validation needs its own confirmation.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        statusMessage = "Sauvegarde valide. En attente de confirmation.",
                        validatedManifest = result.manifest,
                        validatedMetadata = result.metadata,
                        validatedDatabaseBytes = result.databaseBytes,
                        validatedBackupFile = result.backupFile,
                        isRestoreConfirmed = false
                    )
                }
                is BackupValidationUseCase.ValidationResult.Invalid -> {
                    // All validated fields are nulled so a failed check cannot leave an earlier
                    // valid backup ready for confirmAndRestore.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        statusMessage = null,
                        errorMessage = result.reason,
                        validatedManifest = null,
                        validatedMetadata = null,
                        validatedDatabaseBytes = null,
                        validatedBackupFile = null
                    )
                }
            }
        }
    }

    /**
     * Confirme et restaure la sauvegarde validée.
     */
    fun confirmAndRestore() {
        // Without a successful validation there are no bytes and the call returns silently without
        // changing state.
        val databaseBytes = _uiState.value.validatedDatabaseBytes ?: return
        // Cleared synchronously before launching, so a second call made before the restore
        // finishes sees null at the check above and returns, which prevents the same bytes from
        // being restored twice.
        _uiState.value = _uiState.value.copy(validatedDatabaseBytes = null)

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                statusMessage = "Restauration de la base de données en cours..."
            )

            // Uses the local copy taken above, since the state no longer holds the bytes.
            when (val result = restoreDatabaseUseCase(databaseBytes)) {
                is RestoreDatabaseUseCase.RestoreResult.Success -> {
                    // Clearing the validated data on success means confirmAndRestore cannot run
                    // again until a new validation.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        statusMessage = "Restauration réussie avec succès !",
                        validatedManifest = null,
                        validatedMetadata = null,
                        validatedDatabaseBytes = null,
                        isRestoreSuccess = true
                    )
                }
                is RestoreDatabaseUseCase.RestoreResult.Error -> {
                    // The bytes are put back so the user can retry, but if a newer validation
                    // stored bytes while this restore ran, those are kept instead of the older
                    // local copy.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        statusMessage = null,
                        errorMessage = result.message,
                        validatedDatabaseBytes = _uiState.value.validatedDatabaseBytes ?: databaseBytes
                    )
                }
            }
        }
    }

    /**
     * Annule la restauration en attente de confirmation.
     */
    fun cancelRestore() {
        // Runs immediately without a coroutine and leaves isLoading alone; it clears the data
        // confirmAndRestore needs, so a later confirm returns early.
        _uiState.value = _uiState.value.copy(
            statusMessage = "Restauration annulée.",
            errorMessage = null,
            validatedManifest = null,
            validatedMetadata = null,
            validatedDatabaseBytes = null,
            validatedBackupFile = null
        )
    }

    /**
     * Efface les messages d'erreur et de succès.
     */
    fun clearMessages() {
        // Only the two message fields are reset; validated data and results stay in place.
        _uiState.value = _uiState.value.copy(
            statusMessage = null,
            errorMessage = null
        )
    }

    /**
     * Exporte la configuration.
     */
    fun exportConfiguration() {
        viewModelScope.launch {
            // The previous summary is cleared so a stale one is not shown while the export runs.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null,
                exportSummary = null
            )
            when (val result = unifiedExportUseCase()) {
                is UnifiedExportUseCase.ExportResult.Success -> {
                    // On failure lastExportedFile is not touched, so it still points to the last
                    // successful export.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        lastExportedFile = result.exportFile,
                        exportSummary = result.summary
                    )
                }
                is UnifiedExportUseCase.ExportResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = result.message
                    )
                }
            }
        }
    }

    /**
     * Importe un fichier de configuration.
     */
    fun importConfiguration(file: File) {
        viewModelScope.launch {
            // The old summary is removed, so after a failure only the error is shown.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null,
                importSummary = null
            )
            when (val result = unifiedImportUseCase(file)) {
                is UnifiedImportUseCase.ImportResult.Success -> {
                    // The summary is built here from the use case counts; for example 3 contacts
                    // and 2 profiles give "Import réussi : 3 contacts, 2 profils réseau."
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        importSummary = "Import réussi : ${result.contactsImported} contacts, ${result.profilesImported} profils réseau."
                    )
                }
                is UnifiedImportUseCase.ImportResult.Error -> {
                    // importSummary stays null from the start of this call, so only errorMessage
                    // reports the failure.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = result.message
                    )
                }
            }
        }
    }
}
