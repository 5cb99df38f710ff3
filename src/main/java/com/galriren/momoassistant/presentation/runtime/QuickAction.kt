/*
 * A data class visible only in this file that pairs an icon, label and description with its click
 * handler.
 */
package com.galriren.momoassistant.presentation.runtime

import androidx.compose.ui.graphics.vector.ImageVector

private data class QuickAction(
    val icon: ImageVector,
    val label: String,
    val description: String,
    val onClick: () -> Unit,
)
