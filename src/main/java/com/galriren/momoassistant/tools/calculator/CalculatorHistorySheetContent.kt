/*
 * Renders the calculation history as a titled lazy list with one row per uiState.history entry, in
 * the order the list already has. Each row shows the entry's summary, its result with an optional
 * currency code, and a reuse button that passes the entry to
 * CalculatorViewModel.onReuseHistoryEntry. It holds no state of its own; the ViewModel decides
 * which entries exist and what reuse does.
 */
package com.galriren.momoassistant.tools.calculator

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaWhite

/**
 * Contenu de la feuille d'historique : les calculs enregistrés, le plus récent
 * en premier ; « Réutiliser » recharge l'expression dans la calculatrice.
 */
@Composable
internal fun CalculatorHistorySheetContent(
    uiState: CalculatorUiState,
    model: CalculatorViewModel,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(
            text = stringResource(R.string.hist_title),
            style = MaterialTheme.typography.titleMedium,
            color = tgaWhite,
            fontWeight = FontWeight.Bold,
        )
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            // Rows are keyed on entry.id, so ids must be unique within the list because LazyColumn
            // throws on duplicate keys; stable keys also keep row identity when entries are
            // inserted.
            items(uiState.history, key = { it.id }) { entry ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the text column the remaining width, which keeps the button
                    // at the end of the row.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(entry.summary, color = tgaGray, style = MaterialTheme.typography.bodySmall)
                        // trimEnd removes the trailing space when currencyCode is null, so a
                        // result of 42 with no currency becomes "= 42".
                        Text(
                            "= ${entry.result} ${entry.currencyCode.orEmpty()}".trimEnd(),
                            color = tgaWhite,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                    // The whole entry is handed to the ViewModel, and any effect such as loading
                    // the expression is left to onReuseHistoryEntry.
                    TextButton(onClick = { model.onReuseHistoryEntry(entry) }, content = `lambda-1`)
                }
            }
        }
    }
}
