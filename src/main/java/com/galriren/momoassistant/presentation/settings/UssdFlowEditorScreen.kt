/*
 * Shows an editable list of USSD flow tokens for one transaction type and sends every edit back to
 * a view model. State comes in one direction: the view model's `uiState` supplies the header, the
 * token rows and the save and reset state. Each button passes either a row index or a token string
 * to a view model method. The screen never changes the list itself and shows a change only after a
 * new state is emitted. The custom-token text is the only state this screen keeps.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaDark
import com.galriren.momoassistant.core.theme.TgaGray
import com.galriren.momoassistant.core.theme.TgaLime
import com.galriren.momoassistant.core.theme.TgaRed
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.TgaSurface
import com.galriren.momoassistant.core.theme.TgaWhite
import com.galriren.momoassistant.presentation.i18n.localizedLabel

/**
 * Editor for the token sequence of a single USSD flow: tokens can be moved,
 * removed or inserted, and the result saved or reset to the default flow.
 */
@Composable
fun UssdFlowEditorScreen(
    viewModel: UssdFlowEditorViewModel = viewModel(),
    onBackClick: () -> Unit = {},
) {
    // `collectAsState` subscribes to the view model's state flow and recomposes on each emission,
    // so moves, removals and inserts appear only after the view model publishes a new `uiState`.
    val uiState by viewModel.uiState.collectAsState()
    // The draft text of the custom token lives here, not in the view model. Because it uses
    // `remember` rather than `rememberSaveable`, it survives recomposition but is lost if the
    // composition is recreated.
    var insertValue by remember { mutableStateOf("") }

    // The column has three parts in order: a header, the token list, which takes all the leftover
    // height, and a control panel fixed at the bottom.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        Row(
            modifier = Modifier.padding(start = 8.dp, end = 20.dp, top = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            IconButton(onClick = onBackClick) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.common_back),
                    tint = TgaWhite,
                )
            }
            Column {
                Text(
                    text = uiState.transactionType.localizedLabel(),
                    color = TgaWhite,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
                // When `networkProfile` is null, `orEmpty()` renders an empty subtitle instead of
                // failing. With a profile named "Net" and base code "*100#", the subtitle reads
                // "Net · *100#".
                Text(
                    text = uiState.networkProfile?.let { "${it.name} · ${it.baseCode}" }.orEmpty(),
                    color = TgaGray,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }

        // `weight(1f)` gives the list only the height left after the header and control panel are
        // measured, so a long token list scrolls instead of pushing the save and insert controls
        // off screen.
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            contentPadding = PaddingValues(horizontal = 20.dp),
        ) {
            // No item key is given, so rows are identified by position. Repeated tokens, such as
            // two "PIN" entries, can therefore appear without a duplicate-key clash. The index
            // each callback captures is the row's position in the state from which this
            // composition was built.
            itemsIndexed(uiState.tokens) { index, token ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = TgaShapes.cardSmall,
                    colors = CardDefaults.cardColors(containerColor = TgaSurface),
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        // Row numbers are shown 1-based while callbacks get the 0-based index. The
                        // third row reads "3. AMOUNT" and its buttons call `moveUp(2)`,
                        // `moveDown(2)` or `removeTokenAt(2)`.
                        Text(
                            text = "${index + 1}. $token",
                            color = TgaWhite,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        Row(
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Move-up and move-down buttons appear on every row, including the
                            // first and last, so whatever happens at those edges is decided by the
                            // view model's `moveUp` and `moveDown`.
                            IconButton(onClick = { viewModel.moveUp(index) }) {
                                Icon(
                                    imageVector = Icons.Default.ArrowUpward,
                                    contentDescription = stringResource(R.string.flow_editor_move_up),
                                    tint = TgaGray,
                                )
                            }
                            IconButton(onClick = { viewModel.moveDown(index) }) {
                                Icon(
                                    imageVector = Icons.Default.ArrowDownward,
                                    contentDescription = stringResource(R.string.flow_editor_move_down),
                                    tint = TgaGray,
                                )
                            }
                            // Removal is by position, not by value. When two rows hold the same
                            // token, only the row whose button was pressed is targeted.
                            IconButton(onClick = { viewModel.removeTokenAt(index) }) {
                                Icon(
                                    imageVector = Icons.Default.Delete,
                                    contentDescription = stringResource(R.string.flow_editor_remove),
                                    tint = TgaRed,
                                )
                            }
                        }
                    }
                }
            }
        }

        Column(modifier = Modifier.padding(20.dp)) {
            // Quick-insert chips for the placeholder tokens.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each chip inserts a fixed token string that differs from its localized label.
                // The contact chip adds "NUMBER", not the label text, so renaming a label in
                // resources does not change the stored token.
                AssistChip(
                    onClick = { viewModel.addToken("NUMBER") },
                    label = { Text(stringResource(R.string.flow_editor_insert_contact)) },
                )
                AssistChip(
                    onClick = { viewModel.addToken("AMOUNT") },
                    label = { Text(stringResource(R.string.flow_editor_insert_amount)) },
                )
                AssistChip(
                    onClick = { viewModel.addToken("PIN") },
                    label = { Text(stringResource(R.string.flow_editor_insert_pin)) },
                )
                AssistChip(
                    onClick = { viewModel.addToken("REFERENCE") },
                    label = { Text(stringResource(R.string.flow_editor_insert_reference)) },
                )
            }
            Row(modifier = Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The field accepts any text with no filtering or trimming. Whatever is typed
                // reaches `addToken` exactly as entered when Add is pressed.
                OutlinedTextField(
                    value = insertValue,
                    onValueChange = { insertValue = it },
                    label = { Text(stringResource(R.string.flow_editor_custom_digit_label)) },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TgaWhite,
                        unfocusedTextColor = TgaWhite,
                        focusedBorderColor = TgaLime,
                    ),
                )
                // The field is cleared right after `addToken` is called, so each press submits the
                // current text once, and the next entry starts from a blank field.
                Button(
                    onClick = {
                        viewModel.addToken(insertValue)
                        insertValue = ""
                    },
                    modifier = Modifier.padding(start = 8.dp),
                ) { Text(stringResource(R.string.flow_editor_add)) }
            }
            Row(modifier = Modifier.padding(top = 16.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                // Saving is handed wholly to the view model. This button reflects the outcome only
                // through `uiState.isSaved`, which switches the label below.
                Button(
                    onClick = { viewModel.save() },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = TgaLime,
                        contentColor = TgaDark,
                    ),
                ) {
                    // The label is chosen from `isSaved` on each recomposition, so it goes back to
                    // the save text whenever the view model emits a state with `isSaved` false.
                    Text(
                        if (uiState.isSaved) stringResource(R.string.flow_editor_saved)
                        else stringResource(R.string.flow_editor_save),
                    )
                }
                // The reset button is composed only while `hasOverride` is true. When the view
                // model reports no override, the save button fills the row alone through its
                // weight.
                if (uiState.hasOverride) {
                    OutlinedButton(
                        onClick = { viewModel.resetToDefault() },
                        modifier = Modifier.padding(start = 8.dp),
                    ) {
                        Text(stringResource(R.string.flow_editor_reset))
                    }
                }
            }
        }
    }
}
