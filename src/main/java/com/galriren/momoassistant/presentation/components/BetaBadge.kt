/*
 * Draws a small rounded badge showing the version display title when the current build channel is
 * marked pre-release, and draws nothing otherwise. It reads VersionManager.info, picks a
 * background color for each channel and shows the title in bold 10sp black text. The caller's
 * modifier is applied before clip, background and padding, so the caller's own sizing and padding
 * sit outside the colored area.
 */
package com.galriren.momoassistant.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.version.BuildChannel
import com.galriren.momoassistant.core.version.VersionManager

/**
 * ✅ Reusable build channel badge component
 * Shows the version display title only for pre-release builds
 */
@Composable
fun BetaBadge(
    modifier: Modifier = Modifier
) {
    // This one snapshot decides the whole badge: its channel chooses both whether the badge
    // appears and its color.
    val versionInfo = VersionManager.info
    
    // Only show for pre-release builds
    if (versionInfo.buildChannel.isPreRelease) {
        // Clip comes before background so the color follows the 6dp rounded corners. Padding comes
        // after background, so the 8dp by 3dp inset stays inside the colored shape.
        Box(
            modifier = modifier
                .clip(RoundedCornerShape(6.dp))
                .background(
                    when (versionInfo.buildChannel) {
                        // This when is used as a value, so it must cover every BuildChannel.
                        // Adding a channel means adding a color here.
                        BuildChannel.DEBUG -> Color(0xFFE57373)      // Red for debug
                        BuildChannel.INTERNAL -> Color(0xFFBA68C8)   // Purple for internal
                        BuildChannel.BETA -> tgaLime                 // Lime for beta
                        BuildChannel.RC -> Color(0xFFFFB74D)         // Orange for RC
                        // This branch is drawn only if RELEASE counts as pre-release. Otherwise it
                        // only keeps the when complete.
                        BuildChannel.RELEASE -> Color.Transparent
                    }
                )
                .padding(horizontal = 8.dp, vertical = 3.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The display title is shown as is, in the same black on every channel color.
            Text(
                text = versionInfo.displayTitle,
                color = Color.Black,  // Black text on all badges for contrast
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
