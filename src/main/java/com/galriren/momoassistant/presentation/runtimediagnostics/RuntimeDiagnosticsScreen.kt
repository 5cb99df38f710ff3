/*
 * Shows a read-only diagnostics page built from the view model's state: the last successful step,
 * the last endpoint called with its HTTP method, the last HTTP code, the last error body and the
 * last update time. The screen collects the view model's state and recomposes on each new value.
 * Each value goes into a titled card built by DiagCard, with a dash or "Aucune" shown when it is
 * absent. The back button only calls onBack, and the screen keeps no state of its own apart from
 * its scroll position.
 */
package com.galriren.momoassistant.presentation.runtimediagnostics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaRedLight
import com.galriren.momoassistant.core.theme.tgaSuccess
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.core.utils.toShortDateTime

/**
 * Stateless apart from scrolling: everything shown comes from viewModel.state, and navigation is
 * left to the caller through onBack.
 */
@Composable
fun RuntimeDiagnosticsScreen(viewModel: RuntimeDiagnosticsViewModel, onBack: () -> Unit) {
    // collectAsState with no initial value needs a StateFlow, so its current value is shown on the
    // first frame, and every later emission recomposes the cards below.
    val state by viewModel.state.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Header ────────────────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment     = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, tint = MaterialTheme.colorScheme.onBackground, contentDescription = "Retour")
            }
            Text(
                "Diagnostic Runtime",
                style = MaterialTheme.typography.titleMedium,
                color = tgaWhite,
                fontWeight = FontWeight.Bold,
            )
        }

        // The header sits outside this column, so it stays fixed while the cards scroll. Padding
        // comes after verticalScroll, so it scrolls with the content instead of clipping it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            DiagCard(title = "Dernière étape réussie") {
                Text(
                    state.lastSuccessfulStep ?: "—",
                    color = if (state.lastSuccessfulStep != null) tgaSuccess else tgaGray,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

            DiagCard(title = "Dernier endpoint appelé") {
                // The method is shown only when an endpoint exists: method null with endpoint "/x"
                // gives "? /x", while a null endpoint gives "—" whatever the method holds.
                val ep = if (state.lastEndpoint != null) "${state.lastHttpMethod ?: "?"} ${state.lastEndpoint}" else "—"
                Text(ep, color = tgaWhite, style = MaterialTheme.typography.bodyLarge)
            }

            DiagCard(title = "Dernier code HTTP") {
                val code = state.lastHttpCode
                Text(
                    text = code?.toString() ?: "—",
                    color = when {
                        code == null   -> tgaGray
                        // The range includes both ends, so 200 and 299 show in the success colour,
                        // while 302, 404 or 500 show in red. Redirects therefore count as failures
                        // here.
                        code in 200..299 -> tgaSuccess
                        else            -> tgaRedLight
                    },
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineSmall,
                )
            }

            DiagCard(title = "Dernière erreur JSON") {
                Text(
                    state.lastErrorBody ?: "Aucune",
                    color = if (state.lastErrorBody != null) tgaRedLight else tgaGray,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            DiagCard(title = "Dernière mise à jour") {
                // A timestamp of zero or below counts as never updated and shows a dash, so it
                // never reaches toShortDateTime.
                Text(
                    if (state.lastUpdatedAt > 0) state.lastUpdatedAt.toShortDateTime() else "—",
                    color = tgaGray,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            // spacedBy adds 12dp before this spacer, so 28dp of space remains below the last card
            // when scrolled to the end.
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Shared card frame: the title appears as a lime label, then an 8dp gap, then the caller's
 * content, all full width on the surface colour.
 */
@Composable
private fun DiagCard(title: String, content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = TgaShapes.cardMedium,
        colors = CardDefaults.cardColors(containerColor = tgaSurface)
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Text(title, color = tgaLime, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.height(8.dp))
            // The slot is drawn inside the padded column, so callers only supply the value text
            // and its colour.
            content()
        }
    }
}
