package com.galriren.momoassistant.core.theme

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private val TgaColorScheme = darkColorScheme(
    primary = TgaLime,
    onPrimary = TgaDark,
    secondary = tgaGreen,
    onSecondary = TgaDark,
    background = TgaBackground,
    onBackground = TgaWhite,
    surface = TgaSurface,
    onSurface = TgaWhite,
    surfaceVariant = TgaSurfaceElevated,
    onSurfaceVariant = TgaGray,
    outline = tgaBorder,
    error = TgaRedLight,
    onError = TgaWhite,
)

/**
 * The app's colours without a background of its own, for hosts that paint their own (the USSD
 * overlay's ComposeView).
 */
@Composable
fun TgaMomoContentTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = TgaColorScheme, content = content)
}

/** The activity's theme: the content theme over a full-size background surface. */
@Composable
fun TgaMomoTheme(content: @Composable () -> Unit) {
    TgaMomoContentTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = TgaBackground,
            contentColor = TgaWhite,
            content = content
        )
    }
}
