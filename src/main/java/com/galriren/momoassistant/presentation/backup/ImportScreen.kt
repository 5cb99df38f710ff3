package com.galriren.momoassistant.presentation.backup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R

/** The import route drives the same backup, restore, export and import use cases. */
typealias ImportViewModel = BackupRestoreViewModel

typealias ImportViewModelFactory = BackupRestoreViewModelFactory

/**
 * Import seul : configuration (archive ZIP) et restauration d'une sauvegarde chiffrée.
 */
@Composable
fun ImportScreen(
    onBackPressed: () -> Unit,
    viewModel: ImportViewModel,
) {
    val uiState = viewModel.uiState.collectAsState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
    ) {
        BackupScreenHeader(stringResource(R.string.settings_import_config), onBackPressed)
        BackupStatus(uiState)
        ConfigurationSection(uiState, viewModel)
        Spacer(Modifier.height(12.dp))
        RestoreSection(uiState, viewModel)
    }
    RestoreConfirmationDialog(uiState, viewModel)
}
