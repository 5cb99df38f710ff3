/*
 * Shows agent transactions for auditing. It collects uiState from AgentAuditViewModel and draws a
 * top bar with a back button and title, then one of three states: a spinner, an empty message, or
 * a lazy list of cards. Typed search text goes to viewModel.onSearchQueryChanged, and the screen
 * draws whatever ui.rows holds without filtering anything itself. AgentAuditCard draws each row,
 * using AuditField for each label and value line and statusColor for the status pill.
 */
package com.galriren.momoassistant.presentation.audit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.FactCheck
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaRedLight
import com.galriren.momoassistant.core.theme.tgaSuccess
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.core.theme.tgaYellow
import com.galriren.momoassistant.core.utils.toCurrencyFormat
import com.galriren.momoassistant.core.utils.toShortDateTime
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.presentation.components.StatusPill
import com.galriren.momoassistant.presentation.contacts.components.ContactSearchBar
import com.galriren.momoassistant.presentation.i18n.localizedLabel

/**
 * Agent transaction audit: lists the agent's recorded transactions with a search filter.
 */
@Composable
fun AgentAuditScreen(
    viewModel: AgentAuditViewModel,
    onBack: () -> Unit
) {
    // collectAsState recomposes the screen on every emission of uiState. The ui snapshot is
    // read-only here, so every change goes through viewModel methods.
    val ui by viewModel.uiState.collectAsState()
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // Top bar
        Row(
            Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Outlined.ArrowBack, stringResource(R.string.common_back))
            }
            Text(
                stringResource(R.string.audit_title),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = tgaWhite
            )
        }

        // The search bar is hidden while loading. Once shown, it sits above both the empty state
        // and the list, so a query that matched nothing can still be cleared from the no-results
        // view.
        if (!ui.isLoading) {
            ContactSearchBar(
                query = ui.searchQuery,
                onQueryChange = viewModel::onSearchQueryChanged,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                placeholder = stringResource(R.string.audit_search_placeholder),
                cdSearch = stringResource(R.string.audit_search)
            )
            Spacer(Modifier.height(8.dp))
        }

        when {
            // Branch order matters: isLoading is checked first, so an empty rows list during
            // loading shows the spinner rather than the empty message.
            ui.isLoading -> Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) { CircularProgressIndicator(Modifier.size(40.dp), color = tgaLime) }

            ui.rows.isEmpty() -> Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(
                        Icons.AutoMirrored.Outlined.FactCheck,
                        null,
                        Modifier.size(40.dp),
                        tint = tgaLime
                    )
                    // A blank query (empty or whitespace only, such as "  ") picks the no-records
                    // text. Any other query picks the no-results text, because the empty list then
                    // means the search matched nothing.
                    Text(
                        if (ui.searchQuery.isBlank())
                            stringResource(R.string.audit_empty)
                        else
                            stringResource(R.string.audit_no_results),
                        color = tgaGray,
                        modifier = Modifier.padding(top = 12.dp)
                    )
                }
            }

            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Keying by transaction id keeps each item's identity as the filter changes the
                // list. Ids must be unique within ui.rows, because LazyColumn throws on duplicate
                // keys.
                items(ui.rows, key = { it.transaction.id }) { row ->
                    AgentAuditCard(row)
                }
            }
        }
    }
}

/**
 * Renders one audit row as a card. The agent and organization names are nullable and fall back to
 * the audit_unknown string, and the status pill takes its text from localizedLabel and its colour
 * from statusColor.
 */
@Composable
private fun AgentAuditCard(row: AgentAuditRow) {
    val t = row.transaction
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = TgaShapes.cardMedium,
        colors = CardDefaults.cardColors(containerColor = tgaSurface)
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    row.agentName ?: stringResource(R.string.audit_unknown),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = tgaWhite
                )
                StatusPill(t.status.localizedLabel(), statusColor(t.status))
            }
            Text(
                row.organizationName ?: stringResource(R.string.audit_unknown),
                style = MaterialTheme.typography.labelSmall,
                color = tgaGray
            )
            Spacer(Modifier.height(6.dp))
            AuditField(
                stringResource(R.string.audit_field_date),
                t.createdAt.toShortDateTime()
            )
            AuditField(
                stringResource(R.string.audit_field_type),
                t.transactionType.localizedLabel()
            )
            // The amount is formatted with the currency code of the transaction's own country, so
            // a list mixing countries shows each amount in its own currency.
            AuditField(
                stringResource(R.string.audit_field_amount),
                t.amount.toCurrencyFormat(t.country.currencyCode)
            )
            AuditField(stringResource(R.string.audit_field_number), t.phoneNumber)
            // The result line appears only when the message is non-null and has a non-whitespace
            // character. For null, "" or "  " the whole row is skipped rather than shown with an
            // empty value.
            t.resultMessage?.takeIf { it.isNotBlank() }?.let { msg ->
                AuditField(stringResource(R.string.audit_field_result), msg)
            }
        }
    }
}

/**
 * Draws one label/value line, with the label on the left and the value pushed right by
 * SpaceBetween. The 12dp start padding keeps a gap when the value is long, and Top alignment keeps
 * the label level with the first line if the value wraps.
 */
@Composable
private fun AuditField(label: String, value: String) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = tgaGray)
        Text(
            value,
            style = MaterialTheme.typography.labelSmall,
            color = tgaWhite,
            modifier = Modifier.padding(start = 12.dp)
        )
    }
}

/**
 * Maps each status to a theme colour: SUCCESS to tgaSuccess, FAILED to tgaRedLight, PENDING to
 * tgaYellow and CANCELLED to tgaGray. The when has no else branch, so any new TransactionStatus
 * value must get a colour here before this compiles.
 */
private fun statusColor(status: TransactionStatus) = when (status) {
    TransactionStatus.SUCCESS -> tgaSuccess
    TransactionStatus.FAILED -> tgaRedLight
    TransactionStatus.PENDING -> tgaYellow
    TransactionStatus.CANCELLED -> tgaGray
}
