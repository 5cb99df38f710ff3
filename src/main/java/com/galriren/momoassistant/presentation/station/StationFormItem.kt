/*
 * Wraps the add-station form in a full-width card with 16dp rounded corners and the tgaSurface
 * colour. It is a LazyItemScope extension, so it is called from a lazy list item block. The view
 * model and state pass straight through to AddStationForm.
 */
package com.galriren.momoassistant.presentation.station

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galriren.momoassistant.core.theme.tgaSurface

// ---------------------------------------------------------------------------
// Section « Ajouter une station »
// ---------------------------------------------------------------------------

/** Portée [LazyItemScope] : ce [StationFormItem] s'insère comme item LazyColumn. */
@Composable
fun LazyItemScope.StationFormItem(
    viewModel: StationViewModel,
    uiState: State<StationManagementUiState>
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = tgaSurface
        )
    ) {
        // The State is forwarded without reading it here, so the values are read inside the form.
        AddStationForm(
            viewModel = viewModel,
            uiState = uiState
        )
    }
}
