package com.galriren.momoassistant.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.core.theme.TgaShapes

/** Small rounded label in [color] over a faint tint of the same colour (status, level, severity). */
@Composable
fun StatusPill(label: String, color: Color) {
    Text(
        text = label,
        color = color,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .background(color.copy(alpha = 0.15f), TgaShapes.pill)
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}
