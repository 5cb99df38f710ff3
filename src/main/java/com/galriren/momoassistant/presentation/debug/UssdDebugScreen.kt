/*
 * Renders a USSD debug view by collecting five StateFlows from a session manager and a debug
 * trace, recomposing whenever any of them emits. The top-level composable reads those values and
 * hands plain strings and numbers to private helpers that keep no state of their own. The info
 * card shows the session id, the current state with its revision, the final result and the latest
 * raw text, each falling back to a dash when null. Below it the trace steps are listed newest
 * first, or a placeholder message appears when there are none.
 */
package com.galriren.momoassistant.presentation.debug

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.core.ussd.UssdDebugStep
import com.galriren.momoassistant.core.ussd.UssdDebugTrace
import com.galriren.momoassistant.service.accessibility.UssdSessionManager

/**
 * Écran de débogage USSD.
 *
 * Permet à l'utilisateur de :
 * - suivre l'état courant du [UssdSessionManager],
 * - visualiser les étapes [UssdDebugTrace] de la dernière session.
 */
@Composable
fun UssdDebugScreen(
    sessionManager: UssdSessionManager,
    debugTrace: UssdDebugTrace,
    onBack: () -> Unit = {},
) {
    // collectAsState() with no initial value works only on a StateFlow, so each read starts from
    // the flow's current value and stays subscribed while this screen is in composition; any
    // emission redraws the screen.
    val sessionSnapshot by sessionManager.state.collectAsState()
    val lastObservedText by sessionManager.lastObservedTextFlow.collectAsState()
    val sessionId by debugTrace.sessionId.collectAsState()
    val steps by debugTrace.steps.collectAsState()
    val finalResult by debugTrace.finalResult.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        Header(onBack = onBack)

        Column(modifier = Modifier.padding(16.dp)) {
            // Only the state's name and the revision number are passed down, so InfoCard depends
            // on plain values rather than on the snapshot type.
            InfoCard(
                sessionId = sessionId,
                state = sessionSnapshot.state.name,
                revision = sessionSnapshot.revision,
                currentText = lastObservedText,
                finalResult = finalResult,
            )
        }

        // The count uses steps.size whether or not steps exist, so the heading still shows 0 while
        // the placeholder below is visible.
        Text(
            text = stringResource(R.string.debug_steps_count, steps.size),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = tgaWhite,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(8.dp))

        // This check picks between the placeholder text and the list; the list's fillMaxSize takes
        // whatever height is left under the heading.
        if (steps.isEmpty()) {
            Text(
                text = stringResource(R.string.debug_no_steps),
                modifier = Modifier.padding(16.dp),
                color = tgaGray,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // reversed() builds a new list on each recomposition so the last recorded step is
                // drawn first; for example steps [A, B, C] are shown as C, B, A. Items have no
                // key, so each row's identity is its position, and a new step shifts every
                // existing card down one place.
                items(steps.reversed()) { step ->
                    StepCard(step = step)
                }
            }
        }
    }
}

@Composable
private fun Header(onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back arrow is a text glyph inside the button; because onBack defaults to an empty
        // lambda, tapping it does nothing unless the caller supplies a handler.
        IconButton(onClick = onBack) { Text("←") }
        Column(modifier = Modifier.padding(end = 20.dp)) {
            Text(
                text = stringResource(R.string.debug_title),
                color = tgaWhite,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(
                text = stringResource(R.string.debug_subtitle),
                color = tgaWhite.copy(alpha = 0.8f),
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

@Composable
private fun InfoCard(
    sessionId: String?,
    state: String,
    revision: Long,
    currentText: String?,
    finalResult: String?,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = TgaShapes.cardSmall,
        colors = CardDefaults.cardColors(containerColor = tgaSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            // Each null value becomes an em dash so every row always shows something; the state
            // row joins name and revision, so a state named X at revision 3 reads "X (rev=3)".
            InfoRow("sessionId", sessionId ?: "—")
            InfoRow("état courant", "$state (rev=$revision)")
            InfoRow("résultat final", finalResult ?: "—")
            InfoRow("texte USSD brut", currentText ?: "—")
        }
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    // Top alignment keeps the label on the first line when a long value, such as raw USSD text,
    // wraps onto several lines.
    Row(
        modifier = Modifier.padding(vertical = 4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = "$label : ",
            color = tgaGray,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium,
        )
        Text(
            text = value,
            color = tgaWhite,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * The expected label is always shown, while the sent value and the before and after texts each
 * appear only when non-null, so a step holding just a label renders as a single line.
 */
@Composable
private fun StepCard(step: UssdDebugStep) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = TgaShapes.cardSmall,
        colors = CardDefaults.cardColors(containerColor = tgaSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            Text(
                text = "Step expected: ${step.label}",
                color = tgaWhite,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium,
            )
            step.valueSent?.let {
                Text(
                    text = "Step sent: $it",
                    color = tgaGray,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            step.textBefore?.let {
                Text(
                    text = "Texte AVANT: $it",
                    color = tgaGray,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            step.textAfter?.let {
                Text(
                    text = "Texte APRÈS: $it",
                    color = tgaGray,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
