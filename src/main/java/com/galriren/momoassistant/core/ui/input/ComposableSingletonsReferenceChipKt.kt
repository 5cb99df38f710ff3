/*
 * Provides one shared composable lambda that draws a 16 dp lime icon inside an
 * AnimatedContentScope, picking between a check mark and a copy glyph from a Boolean flag.
 */
package com.galriren.momoassistant.core.ui.input

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.core.theme.tgaLime

object `ComposableSingletons$ReferenceChipKt`
{
    // The AnimatedContentScope receiver with a Boolean parameter matches animated content keyed on
    // a Boolean state, so each state value renders exactly one of the two icons.
    internal val `lambda-1`: @Composable AnimatedContentScope.(Boolean) -> Unit =
        composableLambdaInstance(1519494051, false, @Composable fun AnimatedContentScope.(found: Boolean)
        {
            // True shows a check labelled "Copié"; false shows the copy icon labelled "Copier la
            // référence", so screen readers announce the current state.
            if (found)
            {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = "Copié",
                    modifier = Modifier.size(16.dp),
                    tint = tgaLime,
                )
            }
            else
            {
                Icon(
                    imageVector = Icons.Outlined.ContentCopy,
                    contentDescription = "Copier la référence",
                    modifier = Modifier.size(16.dp),
                    tint = tgaLime,
                )
            }
        }) as @Composable AnimatedContentScope.(Boolean) -> Unit
}
