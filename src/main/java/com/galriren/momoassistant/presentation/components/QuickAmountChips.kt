/*
 * Renders a horizontally scrolling row of tappable chips, one per preset amount, followed by a
 * final chip that clears. Each preset chip passes its raw integer to onAmountClick, while its
 * label shows the amount with a plus sign. The clear chip calls onClear directly. All chips go
 * through one private styled-text helper, so they look alike.
 */
package com.galriren.momoassistant.presentation.components

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.tgaBorder
import com.galriren.momoassistant.core.theme.tgaLime

/**
 * Horizontal row of preset amount chips (+50, +100, …, +500) plus a Clear chip.
 */
@Composable
fun QuickAmountChips(
    amountsInK: List<Int> = listOf(50, 100, 200, 500),
    onAmountClick: (Int) -> Unit,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // With the default list, tapping the +200 chip calls onAmountClick(200). An empty list
        // leaves only the clear chip.
        items(amountsInK) { amount ->
            AmountChip(label = "+$amount") { onAmountClick(amount) }
        }
        // Added after the preset items, so the clear chip always comes last in the row.
        item { AmountChip(label = stringResource(R.string.common_clear), onClick = onClear) }
    }
}

@Composable
private fun AmountChip(label: String, onClick: () -> Unit) {
    // Modifier order matters here: the border wraps everything, and clickable comes before
    // padding, so the whole padded pill responds to taps.
    Text(
        text = label,
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold,
        color = tgaLime,
        modifier = Modifier
            .border(1.dp, tgaBorder, TgaShapes.pill)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
    )
}
