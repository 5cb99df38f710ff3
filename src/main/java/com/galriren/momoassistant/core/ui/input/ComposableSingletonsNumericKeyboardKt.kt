/*
 * Holds two shared composable icon lambdas, each built once: a white outlined backspace glyph and
 * a black check mark, both 28 dp and without a content description.
 */
package com.galriren.momoassistant.core.ui.input

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Backspace
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.core.theme.tgaWhite

object `ComposableSingletons$NumericKeyboardKt`
{
    // Backspace icon tinted with tgaWhite; its null contentDescription gives accessibility
    // services no label from the icon itself.
    internal val `lambda-1`: @Composable () -> Unit =
        composableLambdaInstance(-833540093, false) @Composable { ->
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.Backspace,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = tgaWhite,
            )
        } as @Composable () -> Unit

    // Check icon tinted plain black rather than a theme color, at the same 28 dp size as the
    // backspace icon.
    internal val `lambda-2`: @Composable () -> Unit =
        composableLambdaInstance(-1682053894, false) @Composable { ->
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = Color.Black,
            )
        } as @Composable () -> Unit
}
