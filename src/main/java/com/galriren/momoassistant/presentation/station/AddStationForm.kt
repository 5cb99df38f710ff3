/*
 * Renders the body of the add-station card: a header, a single-line name field, an optional inline
 * error line and a full-width create button. Data flows one way: each keystroke goes to
 * viewModel.onNewStationNameChange, the view model updates the state, and the next composition
 * reads newStationName back from uiState. Pressing the button calls viewModel.onCreateStation. The
 * button label is handled by CreateButtonContent, which gets the same State and reads isLoading
 * itself.
 */
package com.galriren.momoassistant.presentation.station

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaRedLight
import com.galriren.momoassistant.core.theme.tgaWhite

// ---------------------------------------------------------------------------
// Formulaire d'ajout de station
// ---------------------------------------------------------------------------

@Composable
/** Contenu de la carte d'ajout : champ nouvelle station, erreur inline, bouton Créer. */
fun AddStationForm(
    viewModel: StationViewModel,
    uiState: State<StationManagementUiState>
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // En-tête
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // contentDescription is null because the icon is decorative; the title text beside it
            // already carries the meaning.
            Icon(
                imageVector = Icons.Outlined.Add,
                contentDescription = null,
                tint = tgaLime
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = "Ajouter une Station",
                color = tgaWhite,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall
            )
        }
        Spacer(Modifier.height(12.dp))

        // Read once so that the text field and the enable check below use the same value within
        // one composition.
        val currentStationName = uiState.value.newStationName

        // The field is controlled: it shows only what uiState holds, so typed text appears only
        // after onNewStationNameChange writes it into newStationName.
        OutlinedTextField(
            value = currentStationName,
            onValueChange = viewModel::onNewStationNameChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(text = "Nom de la nouvelle station") },
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = tgaWhite,
                unfocusedTextColor = tgaWhite,
                focusedBorderColor = tgaLime,
                unfocusedBorderColor = tgaGray
            )
        )


        // The spacer sits inside let, so no gap is reserved when errorMessage is null.
        uiState.value.errorMessage?.let { errorMessage ->
            Spacer(Modifier.height(4.dp))
            Text(
                text = errorMessage,
                color = tgaRedLight,
                style = MaterialTheme.typography.labelSmall
            )
        }

        Spacer(Modifier.height(12.dp))

        // Création possible seulement hors création en cours et avec un nom non vide
        val isCreateEnabled = !uiState.value.isLoading && currentStationName.isNotBlank()
        // With isLoading false, a name of "   " gives isNotBlank false and the button is disabled,
        // while "Gare" enables it. While isLoading is true the button is disabled whatever the
        // name, so onCreateStation cannot be triggered a second time while a creation is running.
        Button(
            onClick = viewModel::onCreateStation,
            modifier = Modifier.fillMaxWidth(),
            enabled = isCreateEnabled,
            colors = ButtonDefaults.buttonColors(
                containerColor = tgaLime,
                contentColor = Color.Black
            )
        ) {
            // The State is passed unread, so isLoading is read inside the button content's own
            // composition.
            CreateButtonContent(uiState)
        }
    }
}
