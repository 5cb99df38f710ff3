/*
 * Holds one stored composable lambda that draws the auto-mirrored back arrow, so every caller
 * shares the same instance.
 */
package com.galriren.momoassistant.presentation.runtimediagnostics

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.galriren.momoassistant.core.theme.tgaWhite

// Shared composable content for the runtime diagnostics screen: the back-arrow navigation icon.
internal object ComposableSingletonsRuntimeDiagnosticsScreenKt {
    /**
     * A null content description marks the icon as decorative for accessibility, and
     * auto-mirroring flips the arrow in right-to-left layouts.
     */
    internal val lambda1: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            tint = tgaWhite
        )
    }
}
