/*
 * Shows a calculator whose state lives in CalculatorViewModel: the screen reads its uiState flow,
 * draws the expression and result lines, and lays out a five-column keypad. Each key press goes
 * through performKey, which turns the label into one ViewModel event, and keyTypeFor picks the
 * key's colors from the same label. Flags in the state open two bottom sheets, one for history and
 * one for choosing a transaction type. When a type is picked, the current result is rounded and
 * handed to onUseAmount together with the chosen currency.
 */
package com.galriren.momoassistant.tools.calculator

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaGreenDark
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaRed
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaSurfaceElevated
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.repository.ToolHistoryRepository
import com.galriren.momoassistant.tools.models.ToolOutput
import com.galriren.momoassistant.tools.shared.ToolResultActionsRow
import com.galriren.momoassistant.tools.shared.TransactionTypePickerSheet
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Container color for DIGIT keys. Because keyTypeFor falls back to DIGIT, Hist, GT, √, ▶ and +/-
 * also get this color.
 */
private val TgaKeyDigit = Color(0xFF252C22)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CalculatorScreen(
    toolHistoryRepository: ToolHistoryRepository,
    onUseAmount: (TransactionType, ToolOutput) -> Unit,
    model: CalculatorViewModel = viewModel(factory = CalculatorViewModelFactory(toolHistoryRepository)),
) {
    // collectAsState recomposes the screen on every new state the ViewModel emits, and every read
    // below comes from this snapshot.
    val uiState by model.uiState.collectAsState()
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Resolved here because stringResource only works during composition, not inside the onCopy
    // click lambda.
    val copiedText = stringResource(R.string.tool_copied_clipboard)

    // Each display line has its own scroll state, so a long expression and a long result scroll
    // independently.
    val expressionScrollState = rememberScrollState()
    val resultScrollState = rememberScrollState()
    // Keyed on the expression text, so the effect restarts on each change and jumps to maxValue,
    // keeping the newest characters in view.
    LaunchedEffect(uiState.expression) {
        expressionScrollState.scrollTo(expressionScrollState.maxValue)
    }
    // Same rule for the result line, restarted whenever the result string changes.
    LaunchedEffect(uiState.result) {
        resultScrollState.scrollTo(resultScrollState.maxValue)
    }

    // The display takes weight 1 and the keypad weight 2.5, so the keypad gets about 2.5/3.5,
    // roughly 71%, of the height.
    Column(modifier = Modifier.fillMaxSize()) {
        // ------- Display (top) — no border, text flows above the keypad -------
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(16.dp),
        ) {
            // Expression above a larger result; each line scrolls horizontally
            // to its end so the most recent part stays visible.
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.End,
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(expressionScrollState),
                    ) {
                        // A blank or whitespace-only expression is shown as "0" rather than as an
                        // empty line.
                        Text(
                            text = uiState.expression.ifBlank { "0" },
                            style = MaterialTheme.typography.headlineSmall,
                            color = tgaGray,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(resultScrollState),
                    ) {
                        Text(
                            text = uiState.result,
                            style = MaterialTheme.typography.displayMedium,
                            color = tgaWhite,
                            fontWeight = FontWeight.Bold,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                }
            }

            // ------- Actions row -------
            ToolResultActionsRow(
                onCopy = {
                    clipboard.setText(AnnotatedString(uiState.result))
                    Toast.makeText(context, copiedText, Toast.LENGTH_SHORT).show()
                },
                onShare = {
                    val share = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        // The shared text comes from the ViewModel rather than from
                        // uiState.result, and the chooser is opened with no title.
                        putExtra(Intent.EXTRA_TEXT, model.shareText())
                    }
                    context.startActivity(Intent.createChooser(share, null))
                },
                onUseInReport = { model.onShowUseAmountSheet(true) },
            )
        }

        // ------- Keypad (bottom) -------
        val keyGap = 8.dp
        // Each list runs from top to bottom within one column, so keypad row i is index i of each
        // list plus column 5. For example, row 3 reads C, 4, 5, 6, - and row 5 reads 0, 00, ., =
        // beside the lower half of the tall +.
        val col1Keys = listOf("Hist","MC","+/-","C","AC","0")
        val col2Keys = listOf("%","MR","7","4","1","00")
        val col3Keys = listOf("√","M-","8","5","2",".")
        val col4Keys = listOf("▶","M+","9","6","3","=")

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .weight(2.5f)
                .background(tgaSurface)
                .padding(8.dp),
        ) {
            // Cols 1–4 stack six equal keys each; col 5 ends in a double-height "+".

            // Col 1
            Column(modifier = Modifier.weight(1f)) {
                // A gap is added only between keys, never after the last one, so six weighted keys
                // and five gaps fill the column.
                col1Keys.forEachIndexed { index, label ->
                    CalculatorKey(
                        label = label,
                        onClick = { performKey(model, label) },
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                    )
                    if (index < col1Keys.lastIndex) Spacer(Modifier.height(keyGap))
                }
            }
            Spacer(Modifier.width(keyGap))
            // Col 2
            Column(modifier = Modifier.weight(1f)) {
                col2Keys.forEachIndexed { index, label ->
                    CalculatorKey(
                        label = label,
                        onClick = { performKey(model, label) },
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                    )
                    if (index < col2Keys.lastIndex) Spacer(Modifier.height(keyGap))
                }
            }
            Spacer(Modifier.width(keyGap))
            // Col 3
            Column(modifier = Modifier.weight(1f)) {
                col3Keys.forEachIndexed { index, label ->
                    CalculatorKey(
                        label = label,
                        onClick = { performKey(model, label) },
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                    )
                    if (index < col3Keys.lastIndex) Spacer(Modifier.height(keyGap))
                }
            }
            Spacer(Modifier.width(keyGap))
            // Col 4
            Column(modifier = Modifier.weight(1f)) {
                col4Keys.forEachIndexed { index, label ->
                    CalculatorKey(
                        label = label,
                        onClick = { performKey(model, label) },
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                    )
                    if (index < col4Keys.lastIndex) Spacer(Modifier.height(keyGap))
                }
            }
            Spacer(Modifier.width(keyGap))
            // Col 5 — GT / ÷ / × / - stacked, then a tall "+" that spans the two
            // bottom rows. We keep the button itself a single CalculatorKey so the
            // label centers in it naturally at twice the height.
            Column(modifier = Modifier.weight(1f)) {
                // Four weight-1 keys plus the weight-2 box give this column six weight units, the
                // same total as columns 1 to 4.
                CalculatorKey(
                    label = "GT",
                    onClick = { performKey(model, "GT") },
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                )
                Spacer(Modifier.height(keyGap))
                CalculatorKey(
                    label = "÷",
                    onClick = { performKey(model, "÷") },
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                )
                Spacer(Modifier.height(keyGap))
                CalculatorKey(
                    label = "×",
                    onClick = { performKey(model, "×") },
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                )
                Spacer(Modifier.height(keyGap))
                CalculatorKey(
                    label = "-",
                    onClick = { performKey(model, "-") },
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                )
                Spacer(Modifier.height(keyGap))
                // The weight-2 Box reserves the two-row slot, and the key fills it through
                // fillMaxSize instead of taking a weight of its own.
                Box(modifier = Modifier.weight(2f).fillMaxWidth()) {
                    CalculatorKey(
                        label = "+",
                        onClick = { performKey(model, "+") },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }
    }

    // The "Hist" key sets showHistory to true. Dismissing the sheet sets it back to false through
    // onToggleHistory.
    if (uiState.showHistory) {
        ModalBottomSheet(
            onDismissRequest = { model.onToggleHistory(false) },
            containerColor = tgaSurface,
        ) {
            // The sheet content gets the whole state and the model, so it can read history and
            // send events itself.
            CalculatorHistorySheetContent(uiState = uiState, model = model)
        }
    }

    // Opened by the actions row's use-in-report button; both picking and dismissing clear the flag
    // again.
    if (uiState.showUseAmountSheet) {
        TransactionTypePickerSheet(
            currencyCode = uiState.currencyCode,
            onPick = { type, currencyCode ->
                model.onShowUseAmountSheet(false)
                val value = model.currentResultValue()
                if (value != null) {
                    // A fraction of about one half is passed on as is;
                    // anything else is rounded to the nearest whole amount.
                    val whole = floor(value)
                    // Examples: 12.3 has fraction 0.3 and becomes 12, and 12.7 becomes 13. 12.5
                    // and 12.50005 are both within 0.0001 of one half and are passed on unrounded.
                    // For -2.3, floor is -3 and the fraction is 0.7, so ceil gives -2.
                    val fraction = value - whole
                    val clean = if (abs(fraction - 0.5) < 0.0001) {
                        value
                    } else if (fraction > 0.5) {
                        ceil(value)
                    } else {
                        whole
                    }
                    // The currency code comes from the picker's callback, not from uiState, so
                    // whatever the user chooses in the sheet is what gets passed.
                    onUseAmount(type, ToolOutput(amount = clean, currencyCode = currencyCode))
                }
            },
            onDismiss = { model.onShowUseAmountSheet(false) },
        )
    }
}

/**
 * Routes a key label to the matching ViewModel event; unknown labels are ignored.
 */
private fun performKey(model: CalculatorViewModel, label: String) {
    // "-" is matched only by the operator branch and "%" goes to onOperator, while keyTypeFor
    // still styles "%" as PERCENT.
    when (label) {
        "Hist" -> model.onToggleHistory(true)
        "GT" -> model.onGrandTotalRecall()
        "√" -> model.onSquareRoot()
        "▶" -> model.onBackspace()
        "MC" -> model.onMemoryClear()
        "MR" -> model.onMemoryRecall()
        "M-" -> model.onMemorySubtract()
        "M+" -> model.onMemoryAdd()
        "+/-" -> model.onToggleSign()
        "C" -> model.onClear(isAllClear = false)
        "AC" -> model.onClear(isAllClear = true)
        "=" -> model.onEquals()
        "0", "00", "1", "2", "3", "4", "5", "6", "7", "8", "9", "." -> model.onDigit(label)
        "+", "-", "×", "÷", "%" -> model.onOperator(label)
    }
}

/**
 * Maps a label to its color class. "%" is kept out of OPERATOR, and any label not listed here
 * falls to DIGIT.
 */
private fun keyTypeFor(label: String): CalcKeyType = when (label) {
    "C", "AC" -> CalcKeyType.CLEAR
    "+", "-", "×", "÷" -> CalcKeyType.OPERATOR
    "=" -> CalcKeyType.EQUALS
    "%" -> CalcKeyType.PERCENT
    "M+", "M-", "MC", "MR" -> CalcKeyType.MEMORY
    else -> CalcKeyType.DIGIT
}

@Composable
private fun CalculatorKey(
    label: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The type is worked out again from the label on every recomposition; no key stores a type of
    // its own.
    val type = keyTypeFor(label)
    // Each branch yields a container and content color pair, which is destructured into the two
    // values.
    val (container, content) = when (type) {
        CalcKeyType.EQUALS -> tgaLime to tgaSurface
        CalcKeyType.CLEAR -> tgaRed to tgaWhite
        // TGA Green background, lime label (the operator glyphs sit on dark green).
        CalcKeyType.OPERATOR -> tgaGreenDark to tgaLime
        // Memory and percent keys share the tertiary elevated surface look.
        CalcKeyType.MEMORY, CalcKeyType.PERCENT -> tgaSurfaceElevated to tgaGray
        CalcKeyType.DIGIT -> TgaKeyDigit to tgaWhite
    }
    // Only "=" and the four arithmetic operators get bold labels.
    val isBold = type == CalcKeyType.EQUALS || type == CalcKeyType.OPERATOR

    // fillMaxHeight makes the button fill the weighted slot it is given. Zero content padding
    // replaces Button's default padding, leaving the whole slot for the label.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxHeight(),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = container,
            contentColor = content,
        ),
        contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
    ) {
        Text(text = label, fontWeight = if (isBold) FontWeight.Bold else FontWeight.Normal)
    }
}
