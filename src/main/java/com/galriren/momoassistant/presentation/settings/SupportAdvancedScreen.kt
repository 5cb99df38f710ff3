/*
 * A support sub-screen with a button that asks the view model to sync, a line showing the last
 * result message, and a single row leading to backup and restore. The button follows the view
 * model's isSyncing flag: while a sync runs it is disabled and shows a spinner instead of its
 * label, so this screen cannot start a second sync until the flag clears. The message, the button
 * state and the spinner all come from the collected state; the screen keeps no state of its own.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Backup
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime

/**
 * Support et options avancées : synchronisation de la prochaine tâche runtime en attente et accès
 * à la sauvegarde / restauration.
 */
@Composable
fun SupportAdvancedScreen(
    onNavigateBack: () -> Unit,
    viewModel: SupportAdvancedViewModel,
    onNavigateToBackupRestore: () -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 20.dp),
    ) {
        SettingsSubScreenHeader(title = "Support", onBack = onNavigateBack)
        Button(
            onClick = viewModel::onSyncClick,
            enabled = !uiState.isSyncing,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = tgaLime, contentColor = Color.Black),
        ) {
            // The spinner takes the label's place inside the button, so the button keeps its place
            // and width in the layout during a sync.
            if (uiState.isSyncing) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), color = Color.Black, strokeWidth = 2.dp)
            } else {
                Text(stringResource(R.string.runtime_sync_jobs_button))
            }
        }
        // The message and its 8.dp spacer appear only once lastMessage is set; before that the
        // group sits 16.dp under the button.
        uiState.lastMessage?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = tgaGray, style = MaterialTheme.typography.labelSmall)
        }
        Spacer(Modifier.height(16.dp))
        SettingsGroup {
            SettingsNavRow(
                title = "Sauvegarde et restauration",
                icon = Icons.Outlined.Backup,
                showDivider = false,
                onClick = onNavigateToBackupRestore,
            )
        }
    }
}
