/*
 * Renders one transaction as a card: an icon tinted by type, a display name, a signed and colored
 * amount, the date and a status pill, with an overflow menu to share, copy or show a receipt, copy
 * the reference, or repeat the transaction. The treasury classification and the check-result
 * keyword computed at the top decide both the amount color and the amount text, so check
 * transactions show a result instead of a signed sum. The plain-text receipt is built once per
 * transaction and labels, and the share action, the copy action and the receipt dialog all use it.
 * The menu and dialog visibility live in two remembered flags, and the dialog is drawn beside the
 * card rather than inside it.
 */
package com.galriren.momoassistant.presentation.components

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.automirrored.filled.CallMade
import androidx.compose.material.icons.automirrored.filled.CallReceived
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Store
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.failure.FailureReasonEngine
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaRedLight
import com.galriren.momoassistant.core.theme.tgaSuccess
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.core.theme.tgaYellow
import com.galriren.momoassistant.core.utils.extractMtnAvailableAmount
import com.galriren.momoassistant.core.utils.toCurrencyFormat
import com.galriren.momoassistant.core.utils.toShortDateTime
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.TreasuryClassification
import com.galriren.momoassistant.domain.model.checkResultKeyword
import com.galriren.momoassistant.domain.model.classifyTreasury
import com.galriren.momoassistant.domain.model.sms.ExternalSubtype
import com.galriren.momoassistant.presentation.i18n.localizedLabel
import com.galriren.momoassistant.presentation.i18n.title
import com.galriren.momoassistant.presentation.transaction.TransactionFormField
import com.galriren.momoassistant.presentation.transaction.requiredFormFields

// ── TransactionRow ────────────────────────────────────────────────────────────

@Composable
fun TransactionRow(
    transaction: Transaction,
    modifier: Modifier = Modifier,
    showResultMessage: Boolean = false,
    onRepeat: ((Transaction) -> Unit)? = null,
) {
    // The classification drives the amount sign and color below, and colorFor reuses it for
    // external transactions.
    val classification = classifyTreasury(transaction.transactionType, transaction.externalSubtype)
    // A non-null keyword is what the rest of this function treats as a check transaction, whose
    // amount text comes from the result message instead of the amount field.
    val balanceKeyword = checkResultKeyword(transaction.transactionType)
    // A check counts as failed only when it has a keyword and FAILED status; any other type with
    // FAILED status still gets its classification color.
    val isFailedCheck = balanceKeyword != null && transaction.status == TransactionStatus.FAILED
    // Order matters: the failed-check test comes first, so a failed balance check is red even
    // though its keyword alone would make it lime.
    val amountColor = when {
        isFailedCheck -> tgaRedLight
        balanceKeyword != null -> tgaLime
        classification == TreasuryClassification.INCOME -> tgaLime
        classification == TreasuryClassification.EXPENSE -> tgaRedLight
        else -> tgaGray
    }
    // Same branch order as amountColor, so the text and its color always come from the same case.
    val amountText = when {
        // Failed check — show the classified failure reason
        isFailedCheck -> FailureReasonEngine.classify(transaction.resultMessage).code.title()
        // Successful check — show the available amount from the result message, else the message itself
        balanceKeyword != null -> transaction.resultMessage?.let {
            // If no available amount can be pulled from the message, the whole message is shown; a
            // null message gives a dash.
            it.extractMtnAvailableAmount(transaction.country.currencyCode, balanceKeyword) ?: it
        } ?: "—"
        else -> {
            // For example, INCOME with an amount of 5000 gives "+" before the formatted amount,
            // while NEUTRAL adds no sign.
            val sign = when (classification) {
                TreasuryClassification.INCOME -> "+"
                TreasuryClassification.EXPENSE -> "-"
                TreasuryClassification.NEUTRAL -> ""
            }
            "$sign${transaction.amount.toCurrencyFormat(transaction.country.currencyCode)}"
        }
    }
    // Context and clipboard are captured here because the click lambdas below are not composable
    // and cannot read composition locals.
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // stringResource is composable, so these texts are resolved during composition and only read
    // inside the onClick handlers.
    val shareChooserTitle = stringResource(R.string.txn_share_chooser_title)
    val receiptCopied = stringResource(R.string.txn_receipt_copied)
    val referenceCopied = stringResource(R.string.txn_reference_copied)
    val typeLabel = transaction.transactionType.localizedLabel()
    val statusLabel = transaction.status.localizedLabel()
    // Keying on the labels as well as the transaction rebuilds the receipt when the locale changes
    // the localized type or status text.
    val receipt = remember(transaction, typeLabel, statusLabel) {
        buildReceiptText(transaction, typeLabel, statusLabel)
    }
    // Plain remember, not rememberSaveable, so an open menu or dialog closes when the activity is
    // recreated.
    var menuExpanded by remember { mutableStateOf(false) }
    var showReceiptCard by remember { mutableStateOf(false) }

    // The card holds only the row and the optional message; the receipt dialog is declared after
    // it, at the end of the function.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = TgaShapes.cardMedium,
        colors = CardDefaults.cardColors(containerColor = tgaSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        // The Column stacks the main row above the optional result message line.
        Column(Modifier.fillMaxWidth()) {
            // Row order: icon, weighted name column, amount column, then the overflow button, so
            // only the name column shrinks on narrow screens.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Icon circle + SIM slot badge
                Box(contentAlignment = Alignment.TopStart) {
                    // The circle background uses the same color as the icon at 15% alpha, so both
                    // always agree for a given type.
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .background(colorFor(transaction.transactionType, transaction.externalSubtype).copy(alpha = 0.15f), CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            iconFor(transaction.transactionType),
                            contentDescription = transaction.transactionType.localizedLabel(),
                            modifier = Modifier.size(20.dp),
                            tint = colorFor(transaction.transactionType, transaction.externalSubtype),
                        )
                    }
                    // The badge is aligned to the bottom end of the outer Box so it overlaps the
                    // corner of the icon circle.
                    SimSlotBadge(
                        slot = transaction.sourceSimSlot,
                        modifier = Modifier.align(Alignment.BottomEnd),
                    )
                }
                Spacer(Modifier.width(14.dp))

                // Name + type
                Column(Modifier.weight(1f)) {
                    // The title falls back from recipient name to contact name to phone number;
                    // see resolveDisplayName.
                    Text(
                        resolveDisplayName(transaction).maskTextIfPrivate(),
                        color = tgaWhite,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // The phone number is passed through maskTextIfPrivate just like the name
                    // above it.
                    Text(
                        "${transaction.transactionType.localizedLabel()} · ${transaction.phoneNumber.maskTextIfPrivate()}",
                        color = tgaGray,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }

                // Amount + status
                Column(horizontalAlignment = Alignment.End) {
                    // The amount goes through maskAmountIfPrivate instead of the text masker used
                    // for names and messages.
                    Text(
                        amountText.maskAmountIfPrivate(),
                        color = amountColor,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    Text(
                        transaction.createdAt.toShortDateTime(),
                        color = tgaGray,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Spacer(Modifier.height(4.dp))
                    // The pill text and its color both come from the same status value.
                    StatusPill(transaction.status.localizedLabel(), transaction.status.statusColor())
                }

                // Overflow menu
                Box(contentAlignment = Alignment.TopStart) {
                    // Opening only sets the flag; the menu closes through each item's handler or
                    // onDismissRequest.
                    IconButton(onClick = { menuExpanded = true }, modifier = Modifier.size(32.dp)) {
                        Icon(
                            Icons.Filled.MoreVert,
                            contentDescription = stringResource(R.string.txn_menu_more),
                            tint = tgaGray,
                            modifier = Modifier.size(18.dp),
                        )
                    }
                    // Declared inside the same Box as the button, so the menu is anchored to it.
                    DropdownMenu(
                        expanded = menuExpanded,
                        onDismissRequest = { menuExpanded = false },
                    ) {
                        // Each item clears menuExpanded before acting, so the menu is already
                        // closed when the chooser or dialog appears.
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.txn_menu_share)) },
                            onClick = {
                                menuExpanded = false
                                context.startActivity(
                                    Intent.createChooser(
                                        Intent(Intent.ACTION_SEND)
                                            .apply {
                                                // Plain-text MIME type with the receipt as
                                                // EXTRA_TEXT, so the chooser offers apps that accept
                                                // shared text.
                                                type = "text/plain"
                                                putExtra(Intent.EXTRA_TEXT, receipt)
                                            },
                                        shareChooserTitle,
                                    ),
                                )
                            },
                        )
                        // Copies the same receipt string that is shared, then confirms it with a
                        // short toast.
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.txn_menu_copy)) },
                            onClick = {
                                menuExpanded = false
                                clipboard.setText(AnnotatedString(receipt))
                                Toast.makeText(context, receiptCopied, Toast.LENGTH_SHORT).show()
                            },
                        )
                        // Only raises the flag; the dialog itself is composed at the bottom of
                        // this function.
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.txn_menu_receipt)) },
                            onClick = {
                                menuExpanded = false
                                showReceiptCard = true
                            },
                        )
                        // A null or blank reference hides this item, and the item copies
                        // displayReference, not the raw reference field.
                        if (!transaction.reference.isNullOrBlank()) {
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.txn_menu_copy_reference)) },
                                onClick = {
                                    menuExpanded = false
                                    clipboard.setText(AnnotatedString(transaction.displayReference))
                                    Toast.makeText(context, referenceCopied, Toast.LENGTH_SHORT).show()
                                },
                            )
                        }
                        // Repeat appears only when a callback was given and the type's form needs
                        // a phone number; otherwise there is nothing to prefill.
                        if (onRepeat != null && TransactionFormField.PHONE_NUMBER in requiredFormFields(transaction.transactionType)) {
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.txn_menu_repeat)) },
                                onClick = {
                                    menuExpanded = false
                                    onRepeat(transaction)
                                },
                            )
                        }
                    }
                }
            }

            // Optional result message row
            if (showResultMessage) {
                // A blank message is treated the same as a missing one, so no empty padded line is
                // drawn.
                val resultMsg = transaction.resultMessage?.takeIf(String::isNotBlank)
                if (resultMsg != null) {
                    Text(
                        text = resultMsg.maskTextIfPrivate(),
                        modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 10.dp),
                        color = tgaGray,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }

    // Shown while showReceiptCard is true; dismissing, Close and Share all reset the flag.
    if (showReceiptCard) {
        AlertDialog(
            onDismissRequest = { showReceiptCard = false },
            confirmButton = {
                TextButton(onClick = {
                    showReceiptCard = false
                    context.startActivity(
                        Intent.createChooser(
                            Intent(Intent.ACTION_SEND)
                                .apply {
                                    // Same share intent as the menu item, built from the same
                                    // remembered receipt.
                                    type = "text/plain"
                                    putExtra(Intent.EXTRA_TEXT, receipt)
                                },
                            shareChooserTitle,
                        ),
                    )
                }) { Text(stringResource(R.string.txn_menu_share)) }
            },
            dismissButton = {
                TextButton(onClick = { showReceiptCard = false }) {
                    // Close only hides the dialog and shares nothing.
                    Text(stringResource(R.string.common_close))
                }
            },
            title = { Text(stringResource(R.string.txn_receipt_title), color = tgaWhite) },
            text = { TransactionReceiptCard(receipt) },
        )
    }
}

/**
 * Wraps the receipt text in a small card so it appears as a block inside the dialog.
 */
@Composable
private fun TransactionReceiptCard(receiptText: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = TgaShapes.cardSmall,
        colors = CardDefaults.cardColors(containerColor = tgaSurface),
    ) {
        Text(receiptText, modifier = Modifier.padding(16.dp), color = tgaWhite, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Builds the multi-line receipt from fixed French field labels plus the localized type and status
 * labels passed in by the caller.
 */
private fun buildReceiptText(transaction: Transaction, typeLabel: String, statusLabel: String): String {
    // The amount is formatted unsigned here, unlike the signed amount text shown on the row.
    val amount = transaction.amount.toCurrencyFormat(transaction.country.currencyCode)
    return buildString {
        appendLine("MoMo Assistant")
        appendLine(typeLabel)
        // A blank contact name falls back to the phone number, so the beneficiary line is never
        // empty.
        appendLine("Bénéficiaire : ${transaction.contactName.ifBlank { transaction.phoneNumber }}")
        appendLine("Numéro : ${transaction.phoneNumber}")
        appendLine("Montant : $amount")
        // The reference line is left out entirely when the reference is null or blank, the same
        // test the menu uses.
        if (!transaction.reference.isNullOrBlank()) {
            appendLine("Référence : ${transaction.reference}")
        }
        appendLine("Date : ${transaction.createdAt.toShortDateTime()}")
        // append, not appendLine, so the receipt ends without a trailing newline.
        append("Statut : $statusLabel")
    }
}

/**
 * Returns the first non-blank value among the observed recipient name and the contact name, then
 * the phone number, so a blank or null name never reaches the UI.
 */
fun resolveDisplayName(transaction: Transaction): String {
    transaction.observedRecipientName?.ifBlank { null }?.let { return it }
    transaction.contactName?.ifBlank { null }?.let { return it }
    return transaction.phoneNumber
}

/**
 * A when over the enum with no else branch, so adding a TransactionType fails to compile until it
 * gets an icon here.
 */
private fun iconFor(type: TransactionType): ImageVector = when (type) {
    TransactionType.CASH_IN -> Icons.Outlined.ArrowUpward
    TransactionType.CASH_OUT -> Icons.Outlined.ArrowDownward
    TransactionType.MONEY_TRANSFER -> Icons.Filled.SwapHoriz
    TransactionType.AIRTIME_TRANSFER -> Icons.Filled.PhoneAndroid
    TransactionType.AGENT_PAYMENT -> Icons.Filled.Store
    TransactionType.MERCHANT_PAYMENT -> Icons.Filled.Store
    TransactionType.BALANCE_CHECK -> Icons.Filled.AccountBalanceWallet
    TransactionType.COMMISSION_CHECK -> Icons.Filled.Percent
    TransactionType.INCOMING_TRANSFER -> Icons.AutoMirrored.Filled.CallReceived
    TransactionType.EXTERNAL_TRANSACTION -> Icons.AutoMirrored.Filled.CallMade
}

/**
 * Tints by transaction type, not by treasury class; only EXTERNAL_TRANSACTION falls back to the
 * classification, because its direction depends on the subtype.
 */
private fun colorFor(type: TransactionType, externalSubtype: ExternalSubtype?): Color = when (type) {
    TransactionType.CASH_IN -> tgaRedLight
    TransactionType.CASH_OUT -> tgaLime
    TransactionType.MONEY_TRANSFER -> tgaRedLight
    TransactionType.AIRTIME_TRANSFER -> tgaYellow
    TransactionType.AGENT_PAYMENT -> tgaRedLight
    TransactionType.MERCHANT_PAYMENT -> tgaGray
    TransactionType.BALANCE_CHECK -> tgaGray
    TransactionType.COMMISSION_CHECK -> tgaGray
    TransactionType.INCOMING_TRANSFER -> tgaLime
    TransactionType.EXTERNAL_TRANSACTION -> when (classifyTreasury(type, externalSubtype)) {
        TreasuryClassification.INCOME -> tgaLime
        TreasuryClassification.EXPENSE -> tgaRedLight
        TreasuryClassification.NEUTRAL -> tgaGray
    }
}

/**
 * Also exhaustive with no else branch, so every new status must be given a pill color here.
 */
private fun TransactionStatus.statusColor(): Color = when (this) {
    TransactionStatus.SUCCESS -> tgaSuccess
    TransactionStatus.FAILED -> tgaRedLight
    TransactionStatus.PENDING -> tgaYellow
    TransactionStatus.CANCELLED -> tgaGray
}
