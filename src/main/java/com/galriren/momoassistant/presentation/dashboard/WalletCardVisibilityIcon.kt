/*
 * Produces the icon content for a wallet card's visibility toggle. It shows a crossed-out eye when
 * hidden is true and an open eye otherwise, tinted tgaGray.
 */
package com.galriren.momoassistant.presentation.dashboard

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.tgaGray

@Suppress("NOTHING_TO_INLINE")
internal inline fun WalletCardVisibilityIcon(
    hidden: Boolean,
): @Composable () -> Unit = @Composable {
    // Both states use the same content description string; only the image changes with hidden.
    Icon(
        imageVector = if (hidden) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
        contentDescription = stringResource(R.string.dash_toggle_balance_visibility),
        tint = tgaGray,
    )
}
