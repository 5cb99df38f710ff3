/*
 * Draws the restore panel of the backup screen in Compose. It has a file picker button, a shortcut
 * to the last created backup, a masked password field and a button that passes the chosen file and
 * password to viewModel.validateBackupFile. The class keeps no state of its own: every input
 * arrives as State or MutableState owned by the caller. Content reads these on each recomposition,
 * and its writes to selectedFileForRestore and restorePassword go straight back to the caller.
 * This class only launches importBackupLauncher and never reads its result here; importError is
 * only displayed.
 */
package com.galriren.momoassistant.presentation.backup

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaRed
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite
import java.io.File

/**
 * Contenu de la zone de restauration (import/validation) de la sauvegarde.
 */
class BackupRestoreContent(
    private val importBackupLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val uiState: State<BackupRestoreUiState>,
    private val viewModel: BackupRestoreViewModel,
    private val selectedFileForRestore: MutableState<File?>,
    private val importError: MutableState<String?>,
    private val restorePassword: MutableState<String>
) {

    /**
     * Reading each state's value inside this composable subscribes it to that state. Any change to
     * the picked file, password, error or uiState redraws the panel.
     */
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(imageVector = Icons.Default.Restore, contentDescription = null, tint = tgaLime)
                Spacer(Modifier.width(8.dp))
                Text("Restauration contrôlée", color = tgaWhite, style = MaterialTheme.typography.titleMedium)
            }
            Spacer(Modifier.height(12.dp))
            Text(
                "Vérifie l'intégrité, l'organisation et la signature avant toute écriture.",
                color = tgaGray,
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(12.dp))

            // Bouton d'import de fichier externe.
            OutlinedButton(
                onClick = { importBackupLauncher.launch(arrayOf("*/*")) },
                modifier = Modifier.fillMaxWidth()
            ) {
                val selectedName = selectedFileForRestore.value?.name
                    ?: uiState.value.lastCreatedBackupFile?.name
                Text(selectedName ?: "Choisir un fichier .enc")
            }

            // The error line and its spacer are added only while importError holds a non-null
            // message. Setting it back to null removes both.
            importError.value?.let { error ->
                Spacer(Modifier.height(4.dp))
                Text(error, color = tgaRed, style = MaterialTheme.typography.labelSmall)
            }
            Spacer(Modifier.height(8.dp))

            // Raccourci vers la dernière sauvegarde créée.
            uiState.value.lastCreatedBackupFile?.let { lastFile ->
                OutlinedButton(
                    onClick = { selectedFileForRestore.value = lastFile },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Tapping this shortcut overwrites any previously picked file with lastFile.
                    // This button and its spacer exist only while uiState has a last created
                    // backup.
                    Text("Dernière sauvegarde : ${lastFile.name}")
                }
                Spacer(Modifier.height(8.dp))
            }

            // Mot de passe utilisé pour ouvrir le backup.
            OutlinedTextField(
                value = restorePassword.value,
                onValueChange = { restorePassword.value = it },
                label = { Text("Mot de passe") },
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(16.dp))

            // Valide le fichier sélectionné, ou à défaut la dernière sauvegarde, avec le mot de passe saisi.
            val canValidate = (
                selectedFileForRestore.value != null || uiState.value.lastCreatedBackupFile != null
            ) && restorePassword.value.isNotBlank() && !uiState.value.isLoading
            // canValidate enables the button only when a file is available (picked or last
            // created), the password is not blank and no load is running. A password of spaces
            // only, such as "  ", keeps it disabled.
            Button(
                onClick = {
                    (selectedFileForRestore.value ?: uiState.value.lastCreatedBackupFile)?.let {
                        // The file is chosen in the same order as the label at the top, so the
                        // file validated is the one named on the picker button. The password is
                        // read at click time. The ?.let skips the call if both sources are null.
                        viewModel.validateBackupFile(it, restorePassword.value)
                    }
                },
                enabled = canValidate,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = tgaSurface, contentColor = tgaWhite)
            ) {
                Text("Contrôler le fichier")
            }
        }
    }
}
