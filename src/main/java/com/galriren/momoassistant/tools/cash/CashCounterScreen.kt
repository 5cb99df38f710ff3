/*
 * Renders a cash counting calculator: a dropdown picks a currency profile from
 * CurrencyProfileRegistry, a scrolling list shows one row per denomination of that profile, and a
 * card shows the sum of each denomination times its count. The selected code and the menu flag are
 * remembered state, and the counts map is keyed on the selected code, so switching currency starts
 * from an empty map. Each row writes its new count into the map, which recomposes the screen and
 * recomputes the total.
 */
package com.galriren.momoassistant.tools.cash

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galriren.momoassistant.core.theme.TgaGray
import com.galriren.momoassistant.core.theme.TgaLime
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.TgaSurfaceElevated
import com.galriren.momoassistant.tools.models.CurrencyProfileRegistry

/**
 * Cash Counter Calculator (universal for any currency in the system via [CurrencyProfileRegistry]).
 */
@Composable
fun CashCounterScreen() {
    // Starts on the GHS profile's code; this string drives both the button label and the profile
    // lookup below.
    var selectedCode by remember { mutableStateOf(CurrencyProfileRegistry.GHS.code) }
    var currencyMenuOpen by remember { mutableStateOf(false) }
    // Counts are reset whenever the selected currency changes.
    val counts = remember(selectedCode) { mutableStateMapOf<Double, Int>() }

    // Falls back to GHS when the code is not in the registry, so profile is never null.
    val profile = CurrencyProfileRegistry.get(selectedCode) ?: CurrencyProfileRegistry.GHS
    // Denominations with no map entry count as zero; for example, 1.0 with count 3 and 0.5 with
    // count 1 give 3.0 + 0.5 = 3.5.
    val total = profile.denominations.sumOf { denom -> denom * (counts[denom] ?: 0) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            TextButton(onClick = { currencyMenuOpen = true }) {
                Text(selectedCode, color = TgaLime, fontWeight = FontWeight.Bold)
            }
            // Dismissing the menu closes it without changing the selection.
            DropdownMenu(expanded = currencyMenuOpen, onDismissRequest = { currencyMenuOpen = false }) {
                // Choosing an item sets the new code, which makes remember build a fresh counts
                // map, and closes the menu.
                CurrencyProfileRegistry.all().forEach { option ->
                    DropdownMenuItem(
                        text = { Text(option.code) },
                        onClick = { selectedCode = option.code; currencyMenuOpen = false },
                    )
                }
            }
        }

        Spacer(Modifier.height(8.dp))

        // weight(1f) gives the list the height left between the selector and the total card, so
        // the card stays at the bottom.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(vertical = 8.dp),
        ) {
            items(profile.denominations.size) { index ->
                val denom = profile.denominations[index]
                // Each row shows its count, or 0 when none is stored, and onChange stores the new
                // count under that denomination's key, which recomposes the total.
                DenominationRow(
                    label = profile.formatDenomination(denom),
                    count = counts[denom] ?: 0,
                    onChange = { newCount -> counts[denom] = newCount },
                )
            }
        }

        // Running total in the selected currency.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = TgaShapes.cardMedium,
            colors = CardDefaults.cardColors(containerColor = TgaSurfaceElevated),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("Total", color = TgaGray)
                // The total uses the top-level formatter below rather than the profile's, followed
                // by the profile symbol.
                Text(
                    "${formatDenomination(total)} ${profile.symbol}",
                    color = TgaLime,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
            }
        }
    }
}

/**
 * A value counts as whole when it equals its Long truncation: 20.0 gives "20", and 3.5 gives
 * "3.50" using the default locale's decimal separator.
 */
fun formatDenomination(value: Double): String =
    if (value == value.toLong().toDouble()) value.toLong().toString()
    else "%.2f".format(value)
