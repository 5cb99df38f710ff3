/*
 * Renders one settings navigation row with an outlined info icon, passing its click straight to
 * the caller's about-navigation callback, with showDivider set to false.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable

@Composable
internal fun SettingsScreenAboutContent(
    onNavigateToAbout: () -> Unit
) {
    SettingsNavRow(
        title = "À propos",
        icon = Icons.Outlined.Info,
        showDivider = false,
        onClick = onNavigateToAbout
    )
}
