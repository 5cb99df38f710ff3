/*
 * Draws a filled Close icon tinted with the theme colour tgaDark, with "Dismiss" as the
 * description that accessibility services read aloud.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.galriren.momoassistant.core.theme.tgaDark

@Composable
fun DismissIcon() {
    // No modifier is passed, so the icon keeps Material3's default 24dp size and the caller
    // handles placement and clicks.
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "Dismiss",
        tint = tgaDark
    )
}
