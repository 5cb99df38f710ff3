/*
 * Shows transaction history from HistoryViewModel.uiState. Search text, type filter, SIM filter
 * and export requests all go to the view model, and the screen redraws from the state it returns.
 * PDF export takes two steps: the button calls exportPdf, and the finished file arrives later
 * through pdfExportResult, where a LaunchedEffect turns it into a content URI and opens the share
 * chooser. The totals and the list both come from state, so they follow whatever filtering the
 * view model applied. CurrencyTotalCard renders one CurrencyTotal.
 */
package com.galriren.momoassistant.presentation.history

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.tgaBackground
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaRedLight
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.core.utils.toCurrencyFormat
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.presentation.components.TransactionRow
import com.galriren.momoassistant.presentation.components.maskAmountIfPrivate
import com.galriren.momoassistant.presentation.i18n.localizedLabel

/**
 * Transaction history: search, type and SIM filters, totals per currency of what is shown, PDF
 * export of the shown list (shared through the system share sheet) and tap to repeat.
 */
@Composable
fun HistoryScreen(
    viewModel: HistoryViewModel,
    onTransactionClick: (Transaction) -> Unit,
) {
    // One state snapshot drives the filters, totals and list below, so they always match each
    // other within a frame.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Both strings are resolved here in composition because stringResource is composable and
    // cannot be called inside the coroutine below, which captures these values.
    val chooserTitle = stringResource(R.string.hist_export_chooser_title)
    val subject = stringResource(R.string.hist_export_subject)

    // Each exported file is handed to the share sheet through the app's FileProvider.
    LaunchedEffect(viewModel) {
        // Keyed on viewModel, the collector starts once per view model instance and runs only
        // while this screen is composed. getUriForFile throws if the file lies outside the paths
        // configured for that provider authority, which must equal the package name plus
        // ".fileprovider".
        viewModel.pdfExportResult.collect { file ->
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_SUBJECT, subject)
                // Without this grant the receiving app could not read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // Wrapping the intent in a chooser shows chooserTitle and lets the user pick the
            // target app.
            context.startActivity(Intent.createChooser(send, chooserTitle))
        }
    }

    Column(Modifier.fillMaxSize().background(tgaBackground)) {
        Row(
            Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) makes the title fill the row, which pushes the export button to the right
            // edge.
            Text(
                stringResource(R.string.hist_title),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = tgaWhite,
            )
            // This only starts the export. Nothing is shared until the view model emits a file on
            // pdfExportResult.
            IconButton(onClick = { viewModel.exportPdf() }) {
                // The chooser title doubles as the button's accessibility description.
                Icon(Icons.Filled.PictureAsPdf, contentDescription = chooserTitle, tint = tgaLime)
            }
        }
        // The field is controlled: it displays state.searchQuery, so typed text appears only after
        // onSearchQueryChange leads the view model to put it back into state.
        OutlinedTextField(
            value = state.searchQuery,
            onValueChange = viewModel::onSearchQueryChange,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            placeholder = { Text(stringResource(R.string.hist_search_placeholder)) },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            singleLine = true,
        )
        // One scrolling row holds two chip groups. Each group compares against its own state
        // field, so one type chip and one SIM chip can be selected at the same time.
        Row(
            Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Chips appear in enum declaration order.
            HistoryFilter.entries.forEach { filter ->
                FilterChip(
                    selected = state.filter == filter,
                    onClick = { viewModel.onFilterChange(filter) },
                    label = { Text(filter.localizedLabel()) },
                )
            }
            SimFilter.entries.forEach { simFilter ->
                FilterChip(
                    selected = state.simFilter == simFilter,
                    onClick = { viewModel.onSimFilterChange(simFilter) },
                    label = { Text(simFilter.localizedLabel()) },
                )
            }
        }
        // The total cards sit outside the LazyColumn, so they stay fixed while the list scrolls.
        // An empty totals list draws no card.
        state.totalsByCurrency.forEach { total -> CurrencyTotalCard(total) }

        // The empty message needs both conditions. When isLoading is true and transactions is
        // empty, the else branch runs and draws an empty list.
        if (!state.isLoading && state.transactions.isEmpty()) {
            Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(stringResource(R.string.hist_empty_title), color = tgaWhite, fontWeight = FontWeight.SemiBold)
                Text(stringResource(R.string.hist_empty_subtitle), color = tgaGray, style = MaterialTheme.typography.bodySmall)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keys must be unique ids. A tap on the row and the row's repeat action both call
                // onTransactionClick with the same transaction.
                items(state.transactions, key = { it.id }) { transaction ->
                    TransactionRow(
                        transaction = transaction,
                        modifier = Modifier.clickable { onTransactionClick(transaction) },
                        onRepeat = onTransactionClick,
                    )
                }
            }
        }
    }
}

/** Income and expense of one currency, over the transactions the filters leave. */
@Composable
private fun CurrencyTotalCard(total: CurrencyTotal) {
    // The card is full width with horizontal padding that matches the screen's 16 dp content
    // inset.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        shape = TgaShapes.cardSmall,
        colors = CardDefaults.cardColors(containerColor = tgaSurface),
    ) {
        // SpaceBetween places the income column at the left edge and the expense column at the
        // right.
        Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            Column {
                Text(stringResource(R.string.hist_total_in), color = tgaGray, style = MaterialTheme.typography.labelSmall)
                // The amount is formatted with this total's currency code and then passed through
                // maskAmountIfPrivate before it is shown.
                Text(
                    total.totalIncome.toCurrencyFormat(total.currencyCode).maskAmountIfPrivate(),
                    color = tgaLime,
                    fontWeight = FontWeight.Bold,
                )
            }
            // End alignment lines up the expense label and amount against the card's right edge.
            Column(horizontalAlignment = Alignment.End) {
                Text(stringResource(R.string.hist_total_out), color = tgaGray, style = MaterialTheme.typography.labelSmall)
                Text(
                    total.totalExpense.toCurrencyFormat(total.currencyCode).maskAmountIfPrivate(),
                    color = tgaRedLight,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
