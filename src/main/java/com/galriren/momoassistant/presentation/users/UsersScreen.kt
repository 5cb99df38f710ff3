/*
 * Shows the users held in the view model's UI state as a scrolling list of cards, with a back
 * button in the header and a button at the bottom that adds a test user. The screen reads
 * `viewModel.uiState` and calls back only through `addTestUser` and `onBack`, so any change to the
 * list must come in as a new state emission. Each card's organization name is looked up in the
 * same state's organization list.
 */
package com.galriren.momoassistant.presentation.users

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
import com.galriren.momoassistant.domain.model.User

@Composable
fun UsersScreen(
    viewModel: UsersViewModel,
    onBack: () -> Unit
) {
    // `collectAsState` with no initial value requires a StateFlow and recomposes the screen on
    // every emission while it stays in composition.
    val state by viewModel.uiState.collectAsState()

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Retour"
                )
            }
            Text(
                "Utilisateurs (architecture future)",
                style = MaterialTheme.typography.titleMedium,
                color = tgaWhite
            )
        }

        // Both branches take `weight(1f)`, so the hint and button below always sit at the bottom
        // whether or not the list is empty.
        if (state.users.isEmpty()) {
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Text("Aucun utilisateur", color = tgaGray)
            }
        } else {
            LazyColumn(
                Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keying by id keeps each row's identity across updates; user ids must be unique,
                // since a LazyColumn rejects duplicate keys. The organization lookup scans the
                // whole list for every row, and a user whose `organizationId` matches no
                // organization shows "?".
                items(state.users, key = { it.id }) { u ->
                    val orgName = state.organizations.find { it.id == u.organizationId }?.name
                        ?: "?"
                    UserCard(u, orgName)
                }
            }
        }

        // Shown only while the button below is disabled, so it explains why the button cannot be
        // pressed.
        if (!state.canAddTestUser) {
            Text(
                "Créez d'abord une organisation",
                Modifier.padding(horizontal = 16.dp),
                style = MaterialTheme.typography.labelSmall,
                color = tgaGray
            )
        }

        // Clicking returns nothing here; the new user appears only once the view model emits an
        // updated state.
        Button(
            onClick = { viewModel.addTestUser() },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            enabled = state.canAddTestUser
        ) { Text("Ajouter un utilisateur test") }
    }
}

/**
 * Stateless card for one user; the caller must resolve the organization name, because `User`
 * carries only the id.
 */
@Composable
private fun UserCard(u: User, organizationName: String) {
    Card(
        Modifier.fillMaxWidth(),
        shape = TgaShapes.cardMedium,
        colors = CardDefaults.cardColors(containerColor = tgaSurface)
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(u.displayName, style = MaterialTheme.typography.titleSmall, color = tgaWhite)
            Text(
                "Organisation : $organizationName",
                style = MaterialTheme.typography.labelSmall,
                color = tgaGray
            )
            // Prints the role's `name` as it is, not as translated text.
            Text("Rôle : ${u.role.name}", style = MaterialTheme.typography.labelSmall, color = tgaGray)
            // The phone line is left out when the number is null, so card height varies between
            // users.
            u.phoneNumber?.let {
                Text("Numéro : $it", style = MaterialTheme.typography.labelSmall, color = tgaGray)
            }
        }
    }
}
