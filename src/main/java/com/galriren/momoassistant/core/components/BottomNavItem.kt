/*
 * Bundles one navigation entry's string-resource label, route string, and filled and outlined
 * icons.
 */
package com.galriren.momoassistant.core.components

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(
    @StringRes val labelRes: Int,
    val route: String,
    val iconFilled: ImageVector,
    val iconOutlined: ImageVector
)
