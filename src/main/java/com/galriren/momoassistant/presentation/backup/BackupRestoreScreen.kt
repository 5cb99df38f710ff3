/*
 * Lays out the backup screen as three cards that share one UI state from the view model: creating
 * an encrypted backup, restoring one in two steps, and exporting or importing configuration. Every
 * button hands its work to the view model, and results come back only through uiState, which each
 * section reads. Documents picked for import are first copied into the app cache by copyToCache. A
 * restore ends in a confirmation dialog that appears only once the view model has set both the
 * validated database bytes and a manifest.
 */
package com.galriren.momoassistant.presentation.backup

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaRed
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite
import java.io.File

/**
 * Sauvegarde chiffrée de la base (mot de passe administrateur), restauration contrôlée d'un
 * fichier .enc, et export / import de la configuration (contacts et profils réseau).
 */
@Composable
fun BackupRestoreScreen(
    viewModel: BackupRestoreViewModel,
    onBackClick: () -> Unit,
) {
    // The State object itself is passed down, so each child section reads .value in its own scope.
    val uiState = viewModel.uiState.collectAsState()
    // Kept with remember rather than rememberSaveable, so the typed password is not kept when the
    // activity is recreated. It goes nowhere but createBackup.
    val backupPassword = remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
    ) {
        BackupScreenHeader("Sauvegarde et restauration", onBackClick)
        // Progress, status and error messages for every action on the screen appear in this one
        // place at the top.
        BackupStatus(uiState)

        BackupCard {
            Column(Modifier.padding(16.dp)) {
                Text("Sauvegarde chiffrée", color = tgaWhite, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = backupPassword.value,
                    onValueChange = { backupPassword.value = it },
                    label = { Text("Mot de passe administrateur") },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(12.dp))
                // Disabled while the password is blank or any operation is running, so this button
                // cannot start a second backup over a running one.
                Button(
                    onClick = { viewModel.createBackup(backupPassword.value) },
                    enabled = backupPassword.value.isNotBlank() && !uiState.value.isLoading,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = tgaLime, contentColor = tgaSurface),
                ) { Text("Créer la sauvegarde") }
                // Shows the path of the newest backup file once the view model reports one.
                uiState.value.lastCreatedBackupFile?.let {
                    Text(it.absolutePath, color = tgaGray, style = MaterialTheme.typography.labelSmall)
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        RestoreSection(uiState, viewModel)

        Spacer(Modifier.height(12.dp))
        ConfigurationSection(uiState, viewModel)
        Spacer(Modifier.height(24.dp))
    }

    // Placed outside the Column. It draws nothing until a restore has been validated.
    RestoreConfirmationDialog(uiState, viewModel)
}

/** Restauration : choix du fichier, mot de passe et contrôle (via [BackupRestoreContent]). */
@Composable
internal fun RestoreSection(uiState: State<BackupRestoreUiState>, viewModel: BackupRestoreViewModel) {
    val context = LocalContext.current
    val selectedFileForRestore = remember { mutableStateOf<File?>(null) }
    val importError = remember { mutableStateOf<String?>(null) }
    val restorePassword = remember { mutableStateOf("") }
    // Resolved during composition because stringResource is composable and cannot be called inside
    // the launcher callback.
    val readError = stringResource(R.string.settings_import_read_error)
    // A picked document replaces any earlier selection. A failed copy clears the selection and
    // shows the read error, and a successful copy clears an old error. A cancelled picker gives a
    // null uri and changes nothing.
    val importBackupLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            val copied = copyToCache(context, uri)
            selectedFileForRestore.value = copied
            importError.value = if (copied == null) readError else null
        }
    }
    BackupCard {
        // The state holders are created above and handed in, so the selection, error and password
        // survive recomposition of this content.
        BackupRestoreContent(
            importBackupLauncher,
            uiState,
            viewModel,
            selectedFileForRestore,
            importError,
            restorePassword,
        ).Content()
    }
}

/** Export et import de la configuration (archive ZIP). */
@Composable
internal fun ConfigurationSection(uiState: State<BackupRestoreUiState>, viewModel: BackupRestoreViewModel) {
    val context = LocalContext.current
    val readError = stringResource(R.string.settings_import_read_error)
    val importError = remember { mutableStateOf<String?>(null) }
    // The import starts as soon as the copy succeeds, with no confirmation step, unlike a restore.
    val importConfigLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            val copied = copyToCache(context, uri)
            importError.value = if (copied == null) readError else null
            copied?.let(viewModel::importConfiguration)
        }
    }
    BackupCard {
        Column(Modifier.padding(16.dp)) {
            Text("Configuration", color = tgaWhite, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(8.dp))
            // Export takes no input. Its summary and file path appear under the button once
            // uiState carries them.
            OutlinedButton(
                onClick = viewModel::exportConfiguration,
                enabled = !uiState.value.isLoading,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.settings_export_config)) }
            uiState.value.exportSummary?.let { Text(it, color = tgaLime, style = MaterialTheme.typography.labelSmall) }
            uiState.value.lastExportedFile?.let { Text(it.absolutePath, color = tgaGray, style = MaterialTheme.typography.labelSmall) }
            Spacer(Modifier.height(8.dp))
            OutlinedButton(
                onClick = { importConfigLauncher.launch(arrayOf("application/zip", "*/*")) },
                enabled = !uiState.value.isLoading,
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.settings_import_config)) }
            importError.value?.let { Text(it, color = tgaRed, style = MaterialTheme.typography.labelSmall) }
            uiState.value.importSummary?.let { Text(it, color = tgaLime, style = MaterialTheme.typography.labelSmall) }
        }
    }
}

/** Demande confirmation avant d'écraser la base avec la sauvegarde validée. */
@Composable
internal fun RestoreConfirmationDialog(uiState: State<BackupRestoreUiState>, viewModel: BackupRestoreViewModel) {
    val manifest = uiState.value.validatedManifest
    // Both the validated bytes and the manifest must be set for the dialog to appear. The metadata
    // is optional, and the counts line is left out when it is absent.
    if (uiState.value.validatedDatabaseBytes == null || manifest == null) return
    val metadata = uiState.value.validatedMetadata
    // Dismissing the dialog and pressing Annuler both call cancelRestore. Only Restaurer calls
    // confirmAndRestore.
    AlertDialog(
        onDismissRequest = viewModel::cancelRestore,
        title = { Text("Restaurer cette sauvegarde ?") },
        text = {
            Column {
                Text("Organisation : ${manifest.organizationCode}")
                Text("Créée le : ${manifest.createdAt}")
                Text("Version : ${manifest.appVersion}")
                metadata?.let {
                    // The services count is not shown here, only contacts, network profiles and
                    // stations.
                    Text("${it.contactsCount} contacts, ${it.networkProfilesCount} profils réseau, ${it.stationsCount} stations")
                }
                Spacer(Modifier.height(8.dp))
                Text("Les données actuelles seront remplacées.", color = tgaRed)
            }
        },
        confirmButton = { TextButton(onClick = viewModel::confirmAndRestore) { Text("Restaurer") } },
        dismissButton = { TextButton(onClick = viewModel::cancelRestore) { Text("Annuler") } },
    )
}

/**
 * Shows the progress bar while isLoading is true. The status and error messages are checked
 * separately, so both can show at once. The trailing spacer is always present.
 */
@Composable
internal fun BackupStatus(uiState: State<BackupRestoreUiState>) {
    if (uiState.value.isLoading) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = tgaLime)
    }
    uiState.value.statusMessage?.let { Text(it, color = tgaLime, modifier = Modifier.padding(vertical = 4.dp)) }
    uiState.value.errorMessage?.let { Text(it, color = tgaRed, modifier = Modifier.padding(vertical = 4.dp)) }
    Spacer(Modifier.height(8.dp))
}

/**
 * Title row with a back arrow that calls onBack. It is shared by the screen, which passes its own
 * title.
 */
@Composable
internal fun BackupScreenHeader(title: String, onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back), tint = tgaWhite)
        }
        Text(title, color = tgaWhite, style = MaterialTheme.typography.headlineSmall)
    }
}

/**
 * Shared frame for the sections. It adds no padding, so each caller pads its own content.
 */
@Composable
private fun BackupCard(content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = TgaShapes.cardMedium,
        colors = CardDefaults.cardColors(containerColor = tgaSurface),
    ) { content() }
}

/**
 * Copies a picked document into the cache so the use cases can read it as a file; null when the
 * document cannot be read.
 */
internal fun copyToCache(context: Context, uri: Uri): File? = try {
    // Takes the display name from the provider. With no cursor, no row or a null name, it falls
    // back to import_ followed by the current time in milliseconds.
    val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
        ?: "import_${System.currentTimeMillis()}"
    // The result of mkdirs is ignored, so an existing directory is fine.
    val dir = File(context.cacheDir, "imports").apply { mkdirs() }
    // File(name).name keeps only the last path segment, so "a/b.enc" is written as "b.enc". A
    // later pick with the same name overwrites the earlier copy.
    val target = File(dir, File(name).name)
    // A null input stream makes the whole result null. Any exception, from the query, the open or
    // the write, also gives null.
    context.contentResolver.openInputStream(uri)?.use { input ->
        target.outputStream().use { output -> input.copyTo(output) }
        // Returned after the output stream has been closed by its use block, so the file is
        // complete when the caller reads it.
        target
    }
} catch (e: Exception) {
    null
}
