/*
 * Renders an about screen that shows version details read from VersionManager.info and offers back
 * navigation, a health-check shortcut and a diagnostics export. Navigation is left to the caller's
 * onBack and onNavigateToHealth lambdas, and the screen keeps no state of its own. The export
 * button first builds a ZIP with DiagnosticsExporter and then hands that same file to the share
 * call, so the two calls must stay in that order.
 */
package com.galriren.momoassistant.presentation.about

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.core.diagnostics.DiagnosticsExporter
import com.galriren.momoassistant.core.theme.TgaGray
import com.galriren.momoassistant.core.theme.TgaLime
import com.galriren.momoassistant.core.theme.TgaSurface
import com.galriren.momoassistant.core.theme.TgaWhite
import com.galriren.momoassistant.core.version.VersionManager
import com.galriren.momoassistant.presentation.components.BetaBadge

@Composable
fun AboutScreen(
    onBack: () -> Unit,
    onNavigateToHealth: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The context is read here during composition because a CompositionLocal can only be read in
    // composable scope, not inside the non-composable onClick lambda below.
    val context = LocalContext.current
    // Read again on each composition; only versionName, versionCode, buildChannel.label, buildDate
    // and rfcs are used below.
    val info = VersionManager.info
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                // The label gives screen readers a name for the icon-only back button.
                Icon(Icons.Filled.ArrowBack, contentDescription = "Retour", tint = TgaWhite)
            }
            Text("À propos", style = MaterialTheme.typography.headlineSmall, color = TgaWhite, modifier = Modifier.padding(start = 8.dp))
        }

        Spacer(Modifier.height(20.dp))

        // Carte d'informations de version
        Card(
            colors = CardDefaults.cardColors(containerColor = TgaSurface),
            shape = RoundedCornerShape(16.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            // Centering applies to the icon, title and badge; the nested detail column fills the
            // width, so its rows still span the card.
            Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // A null description marks the icon as decorative, so accessibility services skip
                // it.
                Icon(Icons.Outlined.Info, contentDescription = null, tint = TgaLime, modifier = Modifier.size(48.dp))
                Spacer(Modifier.height(12.dp))
                Text("MoMo Assistant", style = MaterialTheme.typography.titleLarge, color = TgaWhite, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                BetaBadge()
                Spacer(Modifier.height(16.dp))

                // spacedBy puts a fixed 8dp gap between rows and none after the last one.
                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    DetailRow("Version Name", info.versionName)
                    // Converted to text because DetailRow takes only strings.
                    DetailRow("Version Code", info.versionCode.toString())
                    DetailRow("Canal de distribution", info.buildChannel.label)
                    DetailRow("Date de compilation", info.buildDate)
                    // Entries are joined with a comma and a space, so a list of X and Y shows as
                    // "X, Y".
                    DetailRow("Spécifications RFC", info.rfcs.joinToString(", "))
                }
            }
        }

        Spacer(Modifier.height(20.dp))

        // Actions : Vérification santé & Export diagnostic
        Button(
            onClick = onNavigateToHealth,
            colors = ButtonDefaults.buttonColors(containerColor = TgaSurface, contentColor = TgaWhite),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Vérifier la santé de l'application")
        }

        Spacer(Modifier.height(12.dp))

        // The ZIP is built first and its file is passed straight to the share call. Both calls run
        // directly in the click handler, so the share step waits for the export to return.
        OutlinedButton(
            onClick = {
                val zipFile = DiagnosticsExporter.exportDiagnosticsZip(context)
                DiagnosticsExporter.shareDiagnosticsZip(context, zipFile)
            },
            colors = ButtonDefaults.outlinedButtonColors(contentColor = TgaLime),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Exporter le rapport diagnostique (ZIP)")
        }
    }
}

/**
 * Shows one label and value pair for the version card.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    // SpaceBetween pushes the label to the left edge and the value to the right. Top alignment
    // keeps the label level with the value's first line if the value wraps.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, color = TgaGray, style = MaterialTheme.typography.bodyMedium)
        Text(value, color = TgaWhite, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
    }
}
