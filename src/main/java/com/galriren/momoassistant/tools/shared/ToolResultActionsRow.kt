package com.galriren.momoassistant.tools.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * ToolResultActionsRow — ligne d'au plus 3 boutons d'action affichée quand
 * une opération a réussi. Chaque bouton n'est affiché que si son callback
 * est fourni ; les boutons présents se partagent la largeur à parts égales.
 */
@Composable
fun ToolResultActionsRow(
    onCopy: (() -> Unit)? = null,
    onShare: (() -> Unit)? = null,
    onUseInReport: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Only the buttons that are present get weight, so the width is split among them. With all
    // three callbacks null the row stays empty but still takes the full width.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        onCopy?.let {
            // Labels and order are fixed here, so callers must pass each action in the slot whose
            // label matches it.
            OutlinedButton(onClick = it, modifier = Modifier.weight(1f), content = ComposableSingletonsToolResultActionsRowKt.lambda_1)
        }
        onShare?.let {
            OutlinedButton(onClick = it, modifier = Modifier.weight(1f), content = ComposableSingletonsToolResultActionsRowKt.lambda_2)
        }
        onUseInReport?.let {
            OutlinedButton(onClick = it, modifier = Modifier.weight(1f), content = ComposableSingletonsToolResultActionsRowKt.lambda_3)
        }
    }
}
