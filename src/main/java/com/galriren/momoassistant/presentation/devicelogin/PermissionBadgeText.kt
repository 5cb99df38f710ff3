/*
 * Draws the badge label as bold text in the theme's labelSmall style, padded 8 dp on each side and
 * 4 dp above and below.
 */
package com.galriren.momoassistant.presentation.devicelogin

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class PermissionBadgeText(private val badgeText: String) {

    @Composable
    operator fun invoke() {
        // The bold weight overrides the style's weight, while size and other settings still come
        // from labelSmall.
        Text(
            text = badgeText,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        )
    }
}
