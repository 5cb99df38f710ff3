/*
 * Keeps one composable lambda that draws the back-arrow icon, labelled "Retour" for accessibility
 * and tinted tgaWhite, so the same instance is reused instead of rebuilt each recomposition.
 */
package com.galriren.momoassistant.presentation.health

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.galriren.momoassistant.core.theme.tgaWhite

/**
 * The val is initialised once, when the object is first accessed.
 */
internal object ComposableSingletonsDeviceHealthScreenKt {
    // Back arrow icon shown in the device health screen's top bar
    internal val `lambda-1`: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            "Retour",
            tint = tgaWhite
        )
    }
}
