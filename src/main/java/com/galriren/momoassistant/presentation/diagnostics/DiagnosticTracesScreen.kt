/*
 * Renders the diagnostic traces screen from the view model's uiState: a top bar, a horizontally
 * scrolling row of source chips, and a body that shows a spinner, an empty message or a lazy list
 * of trace cards. Every user action is sent to the view model through loadTraces, pruneOldTraces
 * or selectSourceFilter, and the screen changes only when a new state arrives. TraceCard turns one
 * DiagnosticTraceEntity into a header, a time line and an optional payload.
 */
package com.galriren.momoassistant.presentation.diagnostics

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.data.local.entity.DiagnosticTraceEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dernières traces de diagnostic, filtrables par source ; l'action de purge supprime celles de
 * plus de 7 jours.
 */
@Composable
fun DiagnosticTracesScreen(
    viewModel: DiagnosticTracesViewModel,
    onBack: () -> Unit,
) {
    // collectAsState recomposes the screen on each new uiState value, and every branch below reads
    // from this single snapshot.
    val state by viewModel.uiState.collectAsState()

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Back is not handled here; the button only calls the onBack passed in by the caller.
            IconButton(onClick = onBack, content = ComposableSingletonsDiagnosticTracesScreenKt.`lambda-1`)
            Text(
                "Traces de diagnostic",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                color = tgaWhite,
            )
            // Method references leave reloading and pruning to the view model; the screen shows
            // their effect only through later state, not through a return value.
            IconButton(onClick = viewModel::loadTraces, content = ComposableSingletonsDiagnosticTracesScreenKt.`lambda-2`)
            IconButton(onClick = viewModel::pruneOldTraces, content = ComposableSingletonsDiagnosticTracesScreenKt.`lambda-3`)
        }
        Row(
            Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One chip per entry in availableSources, selected when it equals
            // selectedSourceFilter. If the sources are distinct, at most one chip is highlighted.
            // A tap only passes the source to selectSourceFilter.
            state.availableSources.forEach { source ->
                FilterChip(
                    selected = state.selectedSourceFilter == source,
                    onClick = { viewModel.selectSourceFilter(source) },
                    label = { Text(source) },
                )
            }
        }
        when {
            // isLoading is tested first, so the spinner replaces the list even when traces still
            // holds rows from an earlier load.
            state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = tgaLime)
            }
            // Reached only when not loading, so the empty message never flashes during a load.
            state.traces.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Aucune trace", color = tgaGray)
            }
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Cards are keyed by id so each one keeps its identity when the list is reloaded
                // or filtered; ids must be unique within traces, because LazyColumn rejects
                // duplicate keys.
                items(state.traces, key = { it.id }) { TraceCard(it) }
            }
        }
    }
}

@Composable
private fun TraceCard(trace: DiagnosticTraceEntity) {
    // recordedAt is read as epoch milliseconds and shown in the device time zone without a year,
    // e.g. 3 March at 14:05:09 becomes "03/03 14:05:09".
    val time = SimpleDateFormat("dd/MM HH:mm:ss", Locale.FRANCE).format(Date(trace.recordedAt))
    Card(
        Modifier.fillMaxWidth(),
        shape = TgaShapes.cardSmall,
        colors = CardDefaults.cardColors(containerColor = tgaSurface),
    ) {
        Column(Modifier.padding(12.dp)) {
            Row {
                // weight(1f) gives the source and checkpoint label the spare width, which keeps
                // the status at the right edge.
                Text("${trace.source} · ${trace.checkpointId}", color = tgaWhite, modifier = Modifier.weight(1f))
                Text(trace.status, color = tgaLime, style = MaterialTheme.typography.labelSmall)
            }
            // The duration is appended only when durationMs is not null: 250 gives "03/03 14:05:09
            // · 250 ms", and null leaves the time alone.
            Text(
                time + (trace.durationMs?.let { " · $it ms" } ?: ""),
                color = tgaGray,
                style = MaterialTheme.typography.labelSmall,
            )
            // A null payload adds no line; otherwise the raw JSON is shown in monospace and cut
            // off after 4 lines.
            trace.payloadJson?.let {
                Text(it, color = tgaGray, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace, maxLines = 4)
            }
        }
    }
}
