package com.galriren.momoassistant.presentation.station

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// ---------------------------------------------------------------------------
// Contenu du bouton "Créer"
// ---------------------------------------------------------------------------
@Composable
/** Spinner ou libellé selon [uiState] (évalué à la composition du contenu du bouton). */
fun RowScope.CreateButtonContent(
    uiState: State<StationManagementUiState>
) {
    // On lit uiState ici, dans la composition du contenu du bouton
    if (uiState.value.isLoading) {
        // Shown while isCreating is true. Black matches the contentColor the form gives the button
        // on its lime container.
        CircularProgressIndicator(
            modifier = Modifier.padding(2.dp),
            color = Color.Black
        )
    } else {
        // This is the default label whenever no creation is running, including while the button is
        // disabled for a blank name.
        Text("Créer la station", fontWeight = FontWeight.Bold)
    }
}
