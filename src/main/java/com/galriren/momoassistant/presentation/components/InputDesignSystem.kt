package com.galriren.momoassistant.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaWhite

/**
 * Progress indicator for PIN input.
 *
 * Displays filled circles based on the number of digits entered.
 * Uses error color when [isError] is true.
 *
 * @param filled The number of PIN digits entered
 * @param total The total number of PIN digits (default 4)
 * @param isError Whether the filled bullets should show error color
 * @param modifier Modifier to be applied to the layout
 */
@Composable
fun PinBullets(
    filled: Int,
    total: Int = 4,
    isError: Boolean = false,
    modifier: Modifier = Modifier
) {
    // The error color applies only to filled bullets; unfilled ones keep the translucent gray
    // either way.
    val bulletColor = if (isError) {
        MaterialTheme.colorScheme.error
    } else {
        tgaWhite
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A filled value above total fills every bullet, zero or negative fills none, and a
        // non-positive total draws nothing.
        repeat(total) { index ->
            val isFilled = index < filled
            // Bullets fill from the start: filled = 2, total = 4 gives two filled bullets, then
            // two empty.
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .clip(CircleShape)
                    .background(if (isFilled) bulletColor else tgaGray.copy(alpha = 0.3f))
            )
        }
    }
}
