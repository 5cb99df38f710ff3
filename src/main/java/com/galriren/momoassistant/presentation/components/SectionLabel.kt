/*
 * Shows a section heading in uppercase, using the theme's medium label style, in grey unless the
 * caller passes a color.
 */
package com.galriren.momoassistant.presentation.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.galriren.momoassistant.core.theme.tgaGray

import java.util.Locale

/** Small uppercase section label, grey by default. */
@Composable
fun SectionLabel(
    text: String,
    color: Color = tgaGray,
    modifier: Modifier = Modifier,
) {
    // Locale.ROOT keeps the case mapping independent of the device language; a Turkish locale
    // would otherwise turn "i" into a dotted capital.
    Text(
        text = text.uppercase(Locale.ROOT),
        style = MaterialTheme.typography.labelMedium,
        color = color,
        modifier = modifier,
    )
}
