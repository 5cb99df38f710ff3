/*
 * Shows the active organization's stations under a back header: a creation form, a count label and
 * one card per station, with the active station marked. Everything drawn comes from the view
 * model's state, and the view model itself is passed to the form and to each card's select action,
 * so creating and activating stations go through it. While the global loading flag is set, only a
 * centered spinner is shown below the header.
 */
package com.galriren.momoassistant.presentation.station

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.domain.model.Station

/**
 * Stations de l'organisation active : création d'une station et choix de la station active.
 */
@Composable
fun StationManagementScreen(
    viewModel: StationViewModel,
    onBack: () -> Unit,
) {
    // Kept as a State (not delegated) because the form pieces take the State itself.
    val uiState = viewModel.uiState.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour", tint = tgaWhite)
            }
            Column {
                Text("Gestion des Stations", color = tgaWhite, style = MaterialTheme.typography.titleMedium)
                // The organization name line is left out while organization is null.
                uiState.value.organization?.let {
                    Text(it.name, color = tgaGray, style = MaterialTheme.typography.labelSmall)
                }
            }
        }

        // Global loading replaces the whole list with a spinner; the header above stays in place,
        // so the back button still works.
        if (uiState.value.isGlobalLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = tgaLime)
            }
            // return@Column leaves only the Column's content lambda, so the list is skipped in
            // this composition; the next state with loading cleared composes it.
            return@Column
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The form is the first list item, so it scrolls along with the stations below it.
            item { StationFormItem(viewModel = viewModel, uiState = uiState) }
            item {
                // The count is the size of the full stations list; for example, three stations
                // give "Stations de l'organisation (3)".
                Text(
                    "Stations de l'organisation (${uiState.value.stations.size})",
                    style = MaterialTheme.typography.labelMedium,
                    color = tgaGray,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // Station ids key the items, so they must be unique. A card is marked active only when
            // its id equals activeStationId, and none is marked when no id matches.
            // remember(viewModel, station) keeps the same select action until the view model or
            // the station changes.
            items(uiState.value.stations, key = { it.id }) { station ->
                StationCardItem(
                    station = station,
                    isActive = station.id == uiState.value.activeStationId,
                    onSelect = remember(viewModel, station) { StationSelectAction(viewModel, station) },
                )
            }
        }
    }
}

/** Une station ; la station active est bordée et cochée, les autres se sélectionnent d'un tap. */
@Composable
fun StationCardItem(
    station: Station,
    isActive: Boolean,
    onSelect: () -> Unit,
) {
    // The active card gets a lime border in the same 12.dp rounded shape as the card, so it
    // follows the corners. Its clickable is disabled, so tapping the active station does nothing
    // and only the other stations call onSelect.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (isActive) Modifier.border(1.dp, tgaLime, RoundedCornerShape(12.dp)) else Modifier)
            .clickable(enabled = !isActive, onClick = onSelect),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = tgaSurface),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the name the free width, which keeps the check icon at the right
            // edge.
            Text(station.name, color = tgaWhite, modifier = Modifier.weight(1f))
            if (isActive) {
                Icon(Icons.Filled.CheckCircle, contentDescription = "Station active", tint = tgaLime)
            }
        }
    }
}
