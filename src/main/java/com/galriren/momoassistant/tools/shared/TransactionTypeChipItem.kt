/*
 * Draws one filter chip for the list entry at a given index. The chip shows as selected when that
 * entry equals the shared state's value, and selected chips use lime on surface colours. The click
 * action and the label are both built from the entry and the same shared state.
 */
package com.galriren.momoassistant.tools.shared

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaSurface

// Renders one selectable chip per entry of the lazy list.
internal class TransactionTypeChipItem(
    private val items: List<String>,
    private val selectedCurrencyDelegate: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val selectType = items[index]
        // Reading the state's value here makes the chip recompose whenever the shared selection
        // changes.
        val selected = selectType == selectedCurrencyDelegate.value
        // Keyed on the entry, so a new action is built only when the entry at this index changes.
        val onSelect = remember(selectType) {
            SelectCurrencyAction(selectType, selectedCurrencyDelegate)
        }
        FilterChip(
            selected = selected,
            onClick = onSelect,
            label = { FilterChipLabel(selectType, selectedCurrencyDelegate) },
            leadingIcon = null,
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = tgaLime,
                selectedLabelColor = tgaSurface
            )
        )
    }
}
