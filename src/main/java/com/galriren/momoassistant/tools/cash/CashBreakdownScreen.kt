/*
 * Shows a screen that splits a typed amount into counts of each denomination of a chosen currency.
 * The amount text and currency code live in remembered state, and every recomposition recomputes
 * the breakdown from them. The result feeds two outputs: one list row per denomination, and a
 * newline-joined string that the copy and share actions send out. Picking a currency from the
 * dropdown only changes the code, so the breakdown is redone on the next recomposition.
 */
package com.galriren.momoassistant.tools.cash

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.tools.models.CurrencyProfileRegistry
import com.galriren.momoassistant.tools.shared.ToolResultActionsRow
import kotlin.math.roundToLong
import kotlin.text.toDoubleOrNull

// Greedy split in whole cents, largest denomination first.
private fun breakdown(amount: Double, denominations: List<Double>): List<Pair<Double, Int>> {
    // Working in rounded whole cents keeps floating-point error out of the division, so 12.35
    // becomes 1235 and not 1234. Any remainder smaller than every denomination is not reported.
    var remaining = (amount * 100).roundToLong()
    val parts = mutableListOf<Pair<Double, Int>>()
    for (denom in denominations.sortedDescending()) {
        val denomCents = (denom * 100).roundToLong()
        // Denominations that round to zero or below are skipped, so the division on the next line
        // never divides by zero.
        if (denomCents <= 0L) continue
        // For example, an amount of 7.5 with denominations 5, 2, 1 and 0.5 starts at 750. It takes
        // 1 × 5 (250 left), then 1 × 2 (50 left), skips 1 because the count is 0, and ends with 1
        // × 0.5. The result is (5,1), (2,1), (0.5,1).
        val count = (remaining / denomCents).toInt()
        if (count > 0) {
            parts.add(denom to count)
            remaining -= count * denomCents
        }
    }
    return parts
}

@Composable
fun CashBreakdownScreen() {
    var amountStr by remember { mutableStateOf("") }
    // Starts on GHS; the lookup below also falls back to GHS when the registry returns null for
    // the stored code.
    var currencyCode by remember { mutableStateOf(CurrencyProfileRegistry.GHS.code) }
    var expanded by remember { mutableStateOf(false) }
    val context = androidx.compose.ui.platform.LocalContext.current
    val clipboard = LocalClipboardManager.current

    val currentCurrency = CurrencyProfileRegistry.get(currencyCode) ?: CurrencyProfileRegistry.GHS
    // Empty or unparseable text counts as 0, and the next line then yields an empty breakdown;
    // negative amounts give an empty breakdown too.
    val amount = amountStr.toDoubleOrNull() ?: 0.0
    val breakdown = if (amount > 0) breakdown(amount, currentCurrency.denominations) else emptyList()
    // Uses the same row format as the on-screen list, so the copied or shared text matches what is
    // shown, and it is empty when there is no breakdown.
    val resultText = breakdown.joinToString("\n") { (d, c) -> "${formatDenomination(d)} ${currentCurrency.symbol} \u00d7 $c" }

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = amountStr,
                onValueChange = { amountStr = it },
                label = { Text("Amount to break") },
                modifier = Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
            )
            Spacer(Modifier.width(8.dp))
            // The Box gives the dropdown menu the button as its anchor.
            Box {
                TextButton(onClick = { expanded = true }) {
                    Text("${currentCurrency.symbol} $currencyCode ▾")
                }
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    // Choosing an item stores the new code and closes the menu.
                    CurrencyProfileRegistry.all().forEach { profile ->
                        DropdownMenuItem(
                            text = { Text("${profile.symbol} ${profile.code}") },
                            onClick = {
                                currencyCode = profile.code
                                expanded = false
                            }
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        // The weight makes the list take the leftover height, which keeps the actions row below it
        // at the bottom.
        LazyColumn(modifier = Modifier.weight(1f)) {
            items(breakdown) { item ->
                Text(
                    text = "${formatDenomination(item.first)} ${currentCurrency.symbol} \u00d7 ${item.second}",
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.padding(vertical = 4.dp)
                )
            }
        }
        // Copy puts resultText on the clipboard; share sends the same text as plain text through a
        // system chooser with no title.
        ToolResultActionsRow(
            onCopy = { clipboard.setText(AnnotatedString(resultText)) },
            onShare = {
                val intent = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, resultText) }
                context.startActivity(Intent.createChooser(intent, null))
            },
            null
        )
    }
}
