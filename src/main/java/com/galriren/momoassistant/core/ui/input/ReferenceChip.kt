/*
 * Renders a reference string as a rounded, clickable chip that, when tapped, writes the string to
 * the system clipboard, plays haptic feedback through HapticManager, shows a short toast and sets
 * a remembered isCopied flag. That one flag is shared by the click handler, a LaunchedEffect that
 * clears it after a delay, and an AnimatedContent that cross-fades the trailing icon between its
 * copy and check states.
 */
package com.galriren.momoassistant.core.ui.input

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galriren.momoassistant.core.theme.tgaSurfaceElevated
import com.galriren.momoassistant.core.theme.tgaWhite
import kotlinx.coroutines.delay

/**
 * ReferenceChip
 *
 * Displays a transaction reference (e.g. "FT25298156JS09") as a
 * tappable chip. On tap:
 *  1. Copies the reference to the clipboard.
 *  2. Triggers the Success haptic profile.
 *  3. Shows a brief checkmark animation for 2 seconds, then reverts.
 *
 * Usage:
 * ```kotlin
 * ReferenceChip(reference = "FT25298156JS09")
 * ```
 */
@Composable
fun ReferenceChip(
    reference: String,
    modifier: Modifier = Modifier,
) {
    // The context is used for the clipboard service, the toast and as the key for the
    // HapticManager below.
    val context = LocalContext.current
    // The host view is handed to haptic.perform together with the profile.
    val view = LocalView.current
    // Keying remember on context rebuilds HapticManager only when the context instance changes,
    // not on every recomposition.
    val haptic = remember(context) { HapticManager(context) }
    // Held with remember, not rememberSaveable, so the copied state is lost on a configuration
    // change.
    var isCopied by remember { mutableStateOf(false) }

    // Auto-revert checkmark after 2 seconds
    LaunchedEffect(isCopied) {
        // The effect restarts whenever isCopied changes, so resetting it to false relaunches the
        // effect, and this guard turns that run into a no-op.
        if (isCopied) {
            // A second tap while isCopied is already true leaves the key unchanged, so this timer
            // keeps running: tapping at 0 s and again at 1.5 s still reverts the icon at 2 s.
            delay(2_000)
            isCopied = false
        }
    }

    Row(
        modifier = modifier
            .clip(RoundedCornerShape(InputTokens.cornerRadiusCard))
            .background(tgaSurfaceElevated)
            .clickable {
                // Copy to clipboard
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE)
                        // The safe cast yields null if the service is unavailable; the copy is
                        // then skipped, but the haptic, toast and icon change still run.
                        as? ClipboardManager
                // The "Référence" argument is the clip's label; the copied content is the
                // reference itself.
                clipboard?.setPrimaryClip(
                    ClipData.newPlainText("Référence", reference),
                )
                // Feedback
                haptic.perform(HapticProfile.Success, view)
                Toast
                    .makeText(
                        context,
                        "Référence copiée : $reference",
                        Toast.LENGTH_SHORT,
                    ).show()
                // The flag is set last, after the clipboard write and feedback, and it starts both
                // the icon transition and the revert timer.
                isCopied = true
            }.padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Reference text — monospace, semi-bold, high contrast
        Text(
            text = reference,
            color = tgaWhite,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Monospace,
        )

        // Checkmark icon — animates between copy and check states
        AnimatedContent(
            targetState = isCopied,
            transitionSpec = {
                fadeIn() togetherWith fadeOut()
            },
            label = "copyCheckIcon",
        ) { copied ->
            if (copied) {
                // Both icons share a 14 dp size so the chip's width stays the same during the
                // cross-fade.
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = "Copié",
                    modifier = Modifier.size(14.dp),
                )
            } else {
                Icon(
                    imageVector = Icons.Filled.ContentCopy,
                    contentDescription = "Copier",
                    modifier = Modifier.size(14.dp),
                )
            }
        }
    }
}
