package com.galriren.momoassistant.presentation.contacts

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.text.font.FontWeight
import com.galriren.momoassistant.presentation.i18n.localizedLabel

/** Entrées du menu de tri des contacts ; le tri actif est en gras, un choix ferme le menu. */
@Composable
internal fun FilterMenuContent(
    model: ContactsViewModel,
    menuExpanded: MutableState<Boolean>,
) {
    val state by model.uiState.collectAsState()
    ContactSort.entries.forEach { sort ->
        DropdownMenuItem(
            text = {
                Text(
                    sort.localizedLabel(),
                    fontWeight = if (sort == state.activeSort) FontWeight.Bold else FontWeight.Normal,
                )
            },
            onClick = {
                model.onEvent(ContactsUiEvent.SortChanged(sort))
                menuExpanded.value = false
            },
        )
    }
}
