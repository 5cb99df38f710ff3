/*
 * Shows one card per SIM slot from the view model's state, each with its carrier, the network
 * profile associated with it and a menu to pick another profile. The two buttons at the top call
 * the view model to detect SIMs or to reload, and each new state it emits redraws the list.
 * Picking a profile in a card calls the view model's onAssociate with that card's slot and the
 * chosen profile. A warning for a denied permission or a note for no detected SIM is shown above
 * the list; any other result adds no message.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.core.theme.tgaYellow
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult

/**
 * Cartes SIM détectées par emplacement, avec le profil réseau associé à chacune. L'association se
 * choisit dans la liste des profils ou se devine depuis l'opérateur (« Détecter »).
 */
@Composable
fun SimManagementScreen(
    viewModel: SimManagementViewModel,
    onNavigateBack: () -> Unit,
) {
    // collectAsState recomposes the screen each time the view model's StateFlow emits; the by
    // delegate reads the current value.
    val uiState by viewModel.uiState.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(horizontal = 16.dp),
    ) {
        SettingsSubScreenHeader(title = stringResource(R.string.sim_title), onBack = onNavigateBack)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Method references hand the view model handlers over directly as click callbacks,
            // with no argument passed.
            OutlinedButton(onClick = viewModel::onDetectSims) { Text(stringResource(R.string.sim_detect)) }
            OutlinedButton(onClick = viewModel::refresh) { Text(stringResource(R.string.runtime_refresh_button)) }
        }
        // Only these two results produce a message; every other result falls to the else branch
        // and shows nothing here.
        when (uiState.simResult) {
            SimSelectionResult.PermissionDenied ->
                Text(stringResource(R.string.sim_permission_required), color = tgaYellow, modifier = Modifier.padding(vertical = 8.dp))
            SimSelectionResult.NoSimDetected ->
                Text(stringResource(R.string.sim_none_detected), color = tgaGray, modifier = Modifier.padding(vertical = 8.dp))
            else -> Unit
        }
        LazyColumn(
            contentPadding = PaddingValues(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Items are keyed by slot name, so each card keeps its own remembered menu state
            // across updates; keys in a LazyColumn must be unique, so two rows with the same slot
            // would fail. The onAssociate lambda captures this row's slot, so the card only has to
            // report the chosen profile.
            items(uiState.rows, key = { it.slot.name }) { row ->
                SimRowCard(
                    row = row,
                    profiles = uiState.availableProfiles,
                    onAssociate = { profile -> viewModel.onAssociate(row.slot, profile) },
                )
            }
        }
    }
}

/**
 * One slot card: a header with the slot label and an optional status badge, a carrier line, an
 * associated network line, and a button that opens the profile menu. It gets the profile list from
 * its caller and reports the picked profile through onAssociate; it never changes the association
 * itself.
 */
@Composable
private fun SimRowCard(
    row: SimRow,
    profiles: List<NetworkProfile>,
    onAssociate: (NetworkProfile) -> Unit,
) {
    // The menu's open flag is local to each card, so opening one card's menu leaves the others
    // closed; it resets when the card leaves composition.
    var menuOpen by remember { mutableStateOf(false) }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = TgaShapes.cardSmall,
        colors = CardDefaults.cardColors(containerColor = tgaSurface),
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(row.slot.label, color = tgaWhite, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // No badge is drawn when the status is null; only CONNECTED is shown in lime, and
                // both other statuses are shown in yellow.
                row.eligibilityStatus?.let { status ->
                    Text(
                        text = stringResource(
                            when (status) {
                                SimEligibilityStatus.CONNECTED -> R.string.sim_status_connected
                                SimEligibilityStatus.NEEDS_CONFIRMATION -> R.string.sim_status_needs_confirmation
                                SimEligibilityStatus.NOT_ASSOCIATED -> R.string.sim_status_not_associated
                            },
                        ),
                        color = if (status == SimEligibilityStatus.CONNECTED) tgaLime else tgaYellow,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            // The carrier text falls back in two steps: ifBlank turns a blank carrier name into
            // null, then a missing card shows the "none detected" text while a present card with
            // no name shows the "unknown carrier" text. For example, cardInfo with carrierName ""
            // gives the unknown text, and cardInfo null gives the none-detected text.
            Text(
                text = row.cardInfo?.carrierName?.ifBlank { null }
                    ?: if (row.cardInfo == null) stringResource(R.string.sim_none_detected) else stringResource(R.string.sim_carrier_unknown),
                color = tgaGray,
                style = MaterialTheme.typography.bodySmall,
            )
            // The line reads the label, then " : ", then the associated profile's name, or the
            // not-configured text when no profile is associated.
            Text(
                text = stringResource(R.string.sim_associated_network) + " : " +
                    (row.associatedProfile?.name ?: stringResource(R.string.sim_network_not_configured)),
                color = tgaWhite,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 4.dp),
            )
            Box {
                // The button is disabled while the profile list is empty, so the menu can never
                // open with no items in it.
                TextButton(onClick = { menuOpen = true }, enabled = profiles.isNotEmpty()) {
                    Text(stringResource(R.string.sim_authorize), color = tgaLime)
                }
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // Each item closes the menu before reporting its profile, so the menu is
                    // already closed when the caller handles the choice.
                    profiles.forEach { profile ->
                        DropdownMenuItem(
                            text = { Text(profile.name) },
                            onClick = {
                                menuOpen = false
                                onAssociate(profile)
                            },
                        )
                    }
                }
            }
        }
    }
}
