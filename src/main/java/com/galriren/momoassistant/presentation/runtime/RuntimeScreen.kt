/*
 * Lays out the runtime connection screen as one scrolling column of cards driven by
 * RuntimeViewModel.uiState: server fields, current state, diagnostic dots and actions. Text edits
 * reach the view model through remembered reference objects, and buttons call view-model methods
 * directly. The single isBusy flag shows a progress bar and disables the bootstrap and action
 * buttons while an operation runs. Reset takes two steps: the reset button calls the view model,
 * and the confirmation dialog below the column is drawn only while state.showResetConfirmation is
 * true, with its buttons calling onResetRuntimeConfirmed or onDismissResetDialog.
 */
package com.galriren.momoassistant.presentation.runtime

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.MonitorHeart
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaRed
import com.galriren.momoassistant.core.theme.tgaRedLight
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.core.theme.tgaYellow
import com.galriren.momoassistant.domain.model.BalanceSnapshotStatus
import com.galriren.momoassistant.presentation.i18n.localizedLabel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.galriren.momoassistant.presentation.security.components.fragmentActivityOrNull

/**
 * Connexion au serveur d'exécution : URL de l'API et identifiants, bootstrap, reconnexion du
 * WebSocket, téléchargement de la configuration, état, synchronisation des tâches, test de la
 * chaîne d'exécution, déconnexion et réinitialisation.
 */
@Composable
fun RuntimeScreen(
    viewModel: RuntimeViewModel,
    onBack: () -> Unit,
    onOpenDiagnostics: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Remembered with viewModel as key, so each text field keeps the same callback object across
    // recompositions and gets a new one only when a different view model is passed in.
    val onApiUrlChanged = remember(viewModel) { ApiUrlChangedReference(viewModel) }
    val onEmailChanged = remember(viewModel) { EmailChangedReference(viewModel) }
    val onPasswordChanged = remember(viewModel) { PasswordChangedReference(viewModel) }

    // verticalScroll comes before padding, so the horizontal padding belongs to the scrolled
    // content and not to the scroll container.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp),
    ) {
        // The back and diagnostic icons sit at the two ends, because the title's weight(1f) takes
        // all the width between them.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back), tint = tgaWhite)
            }
            Text(
                stringResource(R.string.runtime_title),
                modifier = Modifier.weight(1f),
                color = tgaWhite,
                style = MaterialTheme.typography.headlineSmall,
            )
            IconButton(onClick = onOpenDiagnostics) {
                Icon(Icons.Outlined.MonitorHeart, contentDescription = "Diagnostic", tint = tgaLime)
            }
        }
        // The bar is shown for as long as isBusy is true; the same flag disables the bootstrap and
        // action buttons but not the reset button.
        if (state.isBusy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = tgaLime)
        // The message is shown as is above the cards, and a null value draws nothing.
        state.errorMessage?.let { Text(it, color = tgaRedLight, modifier = Modifier.padding(vertical = 4.dp)) }

        RuntimeCard("Serveur") {
            OutlinedTextField(
                value = state.apiBaseUrl,
                onValueChange = onApiUrlChanged,
                label = { Text(stringResource(R.string.runtime_field_api_url)) },
                placeholder = { Text(stringResource(R.string.runtime_field_api_url_hint)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = state.email,
                onValueChange = onEmailChanged,
                label = { Text("Email") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = state.password,
                onValueChange = onPasswordChanged,
                label = { Text("Mot de passe") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth(),
            )
            // Only the label depends on isBootstrapped; the click handler is the same, so a second
            // bootstrap goes through the same view-model method as the first.
            Button(
                onClick = viewModel::onBootstrapClick,
                enabled = !state.isBusy,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = tgaLime, contentColor = Color.Black),
            ) { Text(if (state.isBootstrapped) "Relancer le bootstrap" else "Bootstrap") }
        }

        RuntimeCard("État") {
            // This row is always present and shows an em dash while no device is known; the rows
            // inside the let below appear only once state.device is non-null.
            InfoRow("Statut", state.device?.status?.localizedLabel() ?: "—")
            state.device?.let {
                InfoRow(stringResource(R.string.runtime_field_device_code), it.deviceCode)
                InfoRow(stringResource(R.string.runtime_field_device_name), it.deviceName)
                InfoRow(stringResource(R.string.runtime_field_app_version), it.appVersion)
                // formatTime returns null for a missing or non-positive timestamp, so a device
                // with no heartbeat yet shows the runtime_never text instead of a formatted epoch
                // time.
                InfoRow(stringResource(R.string.runtime_field_last_heartbeat), formatTime(it.lastHeartbeatAt) ?: stringResource(R.string.runtime_never))
            }
            InfoRow("Node", state.nodeId)
            InfoRow("Runtime", state.runtimeId)
            // Status and expiry come from state as ready-made text and are joined with a middle
            // dot.
            InfoRow("JWT", "${state.jwtStatus} · ${state.jwtExpiry}")
            InfoRow("Organisation", state.jwtOrganization)
            InfoRow("Rôle", state.jwtRole)
            InfoRow("WebSocket", if (state.wsConnected) "Connecté" else "Déconnecté")
            InfoRow("Reconnexions", state.wsReconnectCount.toString())
            // The version gets a v prefix and the sync time falls back to runtime_never; for
            // example, version 3 with a sync time of 0 reads as v3 · followed by the never text.
            InfoRow("Configuration", "v${state.configVersion} · ${formatTime(state.configLastSynced) ?: stringResource(R.string.runtime_never)}")
            // The balance row exists only once a snapshot is present; any status other than NORMAL
            // is shown with the anomaly string.
            state.lastBalanceSnapshot?.let {
                InfoRow(
                    stringResource(R.string.runtime_field_last_balance_report),
                    stringResource(
                        if (it.status == BalanceSnapshotStatus.NORMAL) R.string.runtime_balance_report_normal
                        else R.string.runtime_balance_report_anomaly,
                    ),
                )
            }
        }

        // Each row turns one DiagStatus field into a coloured dot through DiagRow.
        RuntimeCard("Diagnostic") {
            DiagRow("Enregistrement", state.diagnostics.registered)
            DiagRow("Heartbeat HTTP", state.diagnostics.httpHeartbeat)
            DiagRow("Heartbeat WS", state.diagnostics.wsHeartbeat)
            DiagRow("WebSocket", state.diagnostics.websocket)
            DiagRow("JWT", state.diagnostics.jwt)
            DiagRow("Configuration", state.diagnostics.configDownloaded)
            DiagRow("Bootstrap", state.diagnostics.bootstrapDone)
        }

        RuntimeCard("Actions") {
            ActionButton("Reconnecter le WebSocket", state.isBusy, viewModel::onReconnectWsClick)
            ActionButton("Télécharger la configuration", state.isBusy, viewModel::onDownloadConfigClick)
            ActionButton(stringResource(R.string.runtime_refresh_button), state.isBusy, viewModel::onRefreshStatusClick)
            ActionButton(stringResource(R.string.runtime_sync_jobs_button), state.isBusy, viewModel::onSyncJobsClick)
            // The chain test needs a FragmentActivity resolved from the composition's Context;
            // when the Context does not resolve to one, the click does nothing and shows no
            // message.
            ActionButton("Tester la chaîne d'exécution", state.isBusy) {
                context.fragmentActivityOrNull()?.let(viewModel::onTestExecutionChainClick)
            }
            // The text of the last chain test, if there is one, appears right under its button.
            state.chainTestResult?.let { Text(it, color = tgaGray, style = MaterialTheme.typography.bodySmall) }
            ActionButton("Se déconnecter du serveur", state.isBusy, viewModel::onLogoutHustlerPayClick)
            // Unlike the ActionButtons, this button is never disabled by isBusy; it calls
            // onResetRuntimeClick, and the reset itself is bound to the dialog's confirm button.
            OutlinedButton(
                onClick = viewModel::onResetRuntimeClick,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Réinitialiser le Runtime", color = tgaRed) }
        }
        Spacer(Modifier.height(24.dp))
    }

    // The dialog is placed after the column so it is drawn over the screen. Tapping outside and
    // Annuler both call onDismissResetDialog, so only the view model clears showResetConfirmation.
    if (state.showResetConfirmation) {
        AlertDialog(
            onDismissRequest = viewModel::onDismissResetDialog,
            title = { Text("Réinitialiser le Runtime ?") },
            text = { Text("Les identifiants du Runtime et la configuration téléchargée seront effacés.") },
            confirmButton = { TextButton(onClick = viewModel::onResetRuntimeConfirmed) { Text("Réinitialiser") } },
            dismissButton = { TextButton(onClick = viewModel::onDismissResetDialog) { Text("Annuler") } },
        )
    }
}

@Composable
private fun RuntimeCard(title: String, content: @Composable () -> Unit) {
    // The spacer comes before the card, so every card, the first included, brings its own 12 dp
    // gap above it.
    Spacer(Modifier.height(12.dp))
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = TgaShapes.cardMedium,
        colors = CardDefaults.cardColors(containerColor = tgaSurface),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, color = tgaWhite, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        // The label takes the free width through weight(1f), which pushes the value against the
        // right edge.
        Text(label, color = tgaGray, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
        Text(value, color = tgaWhite, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun DiagRow(label: String, status: DiagStatus) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The when has no else branch, so adding a DiagStatus value stops this from compiling
        // until it is given a colour.
        Box(
            Modifier
                .size(10.dp)
                .background(
                    when (status) {
                        DiagStatus.GREEN -> tgaLime
                        DiagStatus.ORANGE -> tgaYellow
                        DiagStatus.RED -> tgaRed
                    },
                    CircleShape,
                ),
        )
        Text(label, color = tgaWhite, modifier = Modifier.padding(start = 8.dp), style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun ActionButton(label: String, busy: Boolean, onClick: () -> Unit) {
    // enabled is the inverse of busy, so all ActionButtons grey out together while any operation
    // runs.
    OutlinedButton(onClick = onClick, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
        Text(label, color = tgaWhite)
    }
}

/**
 * Rejects null and any value at or below zero, then formats as day/month and 24-hour time with no
 * year, using the French locale and the default time zone. A new SimpleDateFormat is made on each
 * call, so no instance of that non-thread-safe class is shared. An input of 0 returns null, and
 * callers show their fallback text.
 */
private fun formatTime(epochMillis: Long?): String? =
    epochMillis?.takeIf { it > 0L }?.let { SimpleDateFormat("dd/MM HH:mm:ss", Locale.FRANCE).format(Date(it)) }
