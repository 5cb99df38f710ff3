/*
 * Renders the organisation list held in OrganizationsViewModel's uiState flow and sends the
 * add-test button straight to the view model. The screen keeps no state of its own. Each emission
 * of uiState recomposes the list, so an organisation added through addTestOrganization shows up
 * only once the view model publishes a new state. The middle area is either a LazyColumn of
 * OrganizationCard items or, when the list is empty, a centred placeholder. The header and the
 * bottom button stay in place in both cases.
 */
package com.galriren.momoassistant.presentation.organizations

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.domain.model.Organization

/**
 * Organisations visibles (celle du propriétaire sur un appareil lié) et ajout d'une organisation
 * de test.
 */
@Composable
fun OrganizationsScreen(
    viewModel: OrganizationsViewModel,
    onBack: () -> Unit,
) {
    // collectAsState subscribes for as long as this composable is in the composition, and the by
    // delegate makes every read of state return the latest value and recompose on change.
    val state by viewModel.uiState.collectAsState()

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour")
            }
            Text("Organisations", style = MaterialTheme.typography.titleMedium, color = tgaWhite)
        }

        // Both branches take weight(1f), so the placeholder and the list claim the same remaining
        // height and the button stays pinned at the bottom either way.
        if (state.organizations.isEmpty()) {
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text("Aucune organisation", color = tgaGray)
            }
        } else {
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keying by id lets Compose keep item identity when the list changes; two
                // organisations sharing an id would make LazyColumn throw on the duplicate key.
                items(state.organizations, key = { it.id }) { OrganizationCard(it) }
            }
        }

        // The button sits outside the list, so it stays visible however many organisations there
        // are; its click only calls the view model, and the result comes back through uiState.
        Button(
            onClick = { viewModel.addTestOrganization() },
            modifier = Modifier.fillMaxWidth().padding(16.dp),
        ) { Text("Ajouter une organisation test") }
    }
}

@Composable
private fun OrganizationCard(organization: Organization) {
    Card(
        Modifier.fillMaxWidth(),
        shape = TgaShapes.cardMedium,
        colors = CardDefaults.cardColors(containerColor = tgaSurface),
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(organization.name, style = MaterialTheme.typography.titleSmall, color = tgaWhite)
            // A blank organizationCode hides this line entirely rather than printing a label with
            // nothing after it.
            if (organization.organizationCode.isNotBlank()) {
                Text("Code : ${organization.organizationCode}", style = MaterialTheme.typography.labelSmall, color = tgaGray)
            }
            // status is inserted by string interpolation with no localized label, so the text
            // shown is whatever that value's toString() returns.
            Text("Statut : ${organization.status}", style = MaterialTheme.typography.labelSmall, color = tgaGray)
        }
    }
}
