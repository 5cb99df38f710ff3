/*
 * Shows a device trust report as a tappable card: a header with a refresh button, a row with the
 * trust level, score and evaluation timing, and a bulleted threat list that appears only when the
 * report has active threats. deviceTrustLevelColor turns the report's level into the accent color
 * passed to StatusPill. The card holds no state. Everything it shows comes from the report, and
 * taps go to two separate callbacks: onRefresh for the icon and onClick for the card body.
 */
package com.galriren.momoassistant.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galriren.momoassistant.core.security.trust.DeviceTrustLevel
import com.galriren.momoassistant.core.security.trust.DeviceTrustReport
import com.galriren.momoassistant.core.theme.TgaGray
import com.galriren.momoassistant.core.theme.TgaLime
import com.galriren.momoassistant.core.theme.TgaRedLight
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.TgaSurfaceElevated
import com.galriren.momoassistant.core.theme.TgaWhite

/**
 * The when has no else branch, so a new DeviceTrustLevel constant must get a color here or this
 * expression stops compiling. MEDIUM uses a literal ARGB color rather than a theme constant.
 */
fun deviceTrustLevelColor(level: DeviceTrustLevel): Color = when (level) {
  DeviceTrustLevel.HIGH -> TgaLime
  DeviceTrustLevel.MEDIUM -> Color(0xFFEF6C00)
  DeviceTrustLevel.LOW -> TgaRedLight
}

@Composable
fun DeviceTrustCard(
  report: DeviceTrustReport,
  onRefresh: () -> Unit,
  onClick: () -> Unit = {},
  modifier: Modifier = Modifier
) {
  // The color is worked out once per composition and used only for the status pill.
  val levelColor = deviceTrustLevelColor(report.level)

  // Using the clickable Card overload makes the whole surface respond to taps. With the default
  // empty onClick, a tap still registers but does nothing.
  Card(
    onClick = onClick,
    modifier = modifier.fillMaxWidth(),
    shape = TgaShapes.cardLarge,
    colors = CardDefaults.cardColors(containerColor = TgaSurfaceElevated)
  ) {
    Column(Modifier.padding(16.dp)) {
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
      ) {
        Text(
          "Intégrité de l'appareil",
          style = MaterialTheme.typography.titleMedium,
          fontWeight = FontWeight.Bold,
          color = TgaWhite
        )
        // The button sits inside the clickable card, and its own click handler takes the tap.
        // Tapping the icon therefore calls onRefresh and not the card's onClick.
        IconButton(onClick = onRefresh, modifier = Modifier.size(24.dp)) {
          Icon(Icons.Filled.Refresh, contentDescription = "Rafraîchir", tint = TgaGray)
        }
      }

      Spacer(Modifier.height(12.dp))

      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
      ) {
        // The pill shows the raw enum constant name, such as HIGH, untranslated, unlike the French
        // labels around it.
        StatusPill(report.level.name, levelColor)
        Spacer(Modifier.width(16.dp))
        // weight(1f) gives the text column all the width left over, which pushes the arrow icon to
        // the row's end edge.
        Column(modifier = Modifier.weight(1f)) {
          Text(
            "Score de confiance: ${report.score} / 100",
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.Bold,
            color = TgaWhite
          )
          Text(
            "Évalué en ${report.evaluationDurationMs} ms (v${report.engineVersion})",
            style = MaterialTheme.typography.bodySmall,
            color = TgaGray
          )
        }
        // The arrow has a null contentDescription, so accessibility services treat it as
        // decoration.
        Icon(
          imageVector = Icons.AutoMirrored.Filled.ArrowForward,
          contentDescription = null,
          tint = TgaGray,
          modifier = Modifier.size(18.dp)
        )
      }

      // When the list is empty, the heading and its spacers are skipped too, so the card ends
      // after the score row.
      if (report.activeThreats.isNotEmpty()) {
        Spacer(Modifier.height(12.dp))
        Text(
          "Menaces détectées:",
          style = MaterialTheme.typography.bodyMedium,
          fontWeight = FontWeight.Bold,
          color = TgaRedLight
        )
        Spacer(Modifier.height(4.dp))
        // Every threat is composed eagerly, in list order, with no lazy list or cap on count.
        for (threat in report.activeThreats) {
          Row(
            modifier = Modifier.padding(vertical = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
          ) {
            Box(
              modifier = Modifier
                .size(6.dp)
                .background(TgaRedLight, CircleShape)
            )
            Spacer(Modifier.width(8.dp))
            // Each line joins the name and code; a threat named X with code 7 reads "X (7)".
            Text(
              "${threat.name} (${threat.code})",
              style = MaterialTheme.typography.bodySmall,
              color = TgaWhite
            )
          }
        }
      }
    }
  }
}
