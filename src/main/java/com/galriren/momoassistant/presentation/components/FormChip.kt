package com.galriren.momoassistant.presentation.components

import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galriren.momoassistant.core.theme.tgaBorder
import com.galriren.momoassistant.core.theme.tgaDark
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaWhite

/** A choice chip in the app's colours: lime on dark while selected. */
@Composable
internal fun FormChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = tgaLime,
            selectedLabelColor = tgaDark,
            containerColor = tgaBorder,
            labelColor = tgaWhite,
        ),
    )
}
