package com.galriren.momoassistant.tools.shared

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

// Label of one chip: the entry itself, bold while it is the selected one.
@Composable
internal fun FilterChipLabel(selectType: String, selectedCurrencyDelegate: MutableState<String>) {
    Text(
        text = selectType,
        fontWeight = if (selectType == selectedCurrencyDelegate.value) FontWeight.Bold else FontWeight.Normal
    )
}
