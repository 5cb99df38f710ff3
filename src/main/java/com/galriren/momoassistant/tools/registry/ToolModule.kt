/*
 * Describes one tool: its stable id, string-resource title, icon, category, and which optional
 * actions (history, share, use in transaction) it offers.
 */
package com.galriren.momoassistant.tools.registry

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

data class ToolModule(
    val id: String,
    @param:StringRes val titleRes: Int,
    val icon: ImageVector,
    val category: ToolCategory,
    val enabled: Boolean = true,
    val supportsHistory: Boolean = false,
    val supportsShare: Boolean = false,
    val supportsUseInTransaction: Boolean = false
)
