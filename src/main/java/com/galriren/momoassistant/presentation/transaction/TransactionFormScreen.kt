/*
 * Draws the transaction form from TransactionFormViewModel state and sends form edits back as
 * TransactionFormUiEvent values. The only local UI state is the profile dropdown's expanded flag.
 * Which input fields appear comes from requiredFormFields for the current type, and the profile
 * selector and dialogs are private composables that read the same state snapshot. While
 * isSubmitting is true, UssdProcessingScreen replaces the whole form. Submission and dialog
 * confirmations need a FragmentActivity host, and LaunchedEffect blocks keep the overlay service
 * and the onboarding redirect in step with the collected flows.
 */
package com.galriren.momoassistant.presentation.transaction

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Contacts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.tgaBackground
import com.galriren.momoassistant.core.theme.tgaDark
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaRedLight
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.core.ui.input.ReferenceChip
import com.galriren.momoassistant.domain.model.AirtimePackageType
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.presentation.components.QuickAmountChips
import com.galriren.momoassistant.presentation.components.SectionLabel
import com.galriren.momoassistant.presentation.i18n.localizedLabel
import com.galriren.momoassistant.service.overlay.UssdOverlayService
import com.galriren.momoassistant.presentation.security.components.fragmentActivityOrNull
import com.galriren.momoassistant.presentation.components.FormChip

/**
 * Formulaire de transaction : les champs suivent [requiredFormFields] du type courant.
 * Pendant l'exécution, l'écran de traitement USSD le recouvre (et, en mode silencieux, la
 * surcouche [UssdOverlayService] masque le composeur) jusqu'à l'affichage du résultat.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransactionFormScreen(
    viewModel: TransactionFormViewModel,
    onBack: () -> Unit,
    onCancel: () -> Unit,
    onPickContact: () -> Unit,
    onPickContactWithoutProfile: () -> Unit,
    onNavigateToDeviceLogin: () -> Unit,
    onNavigateToSimSettings: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    // The processing step is collected apart from uiState and is only passed to the processing
    // screen.
    val currentStep by viewModel.currentProcessingStep.collectAsState()
    val redirectToOnboarding by viewModel.redirectToOnboarding.collectAsState()
    val context = LocalContext.current
    // This is resolved once per context and is null when the context does not lead to a
    // FragmentActivity; then the Submit click does nothing and FormDialogs is not composed.
    val host = remember(context) { context.fragmentActivityOrNull() }
    // This is recomputed on every recomposition from the current type, so switching from CASH_IN
    // to CASH_OUT rebuilds the visible fields at once.
    val fields = requiredFormFields(state.transactionType)
    // The title is read during composition because the LaunchedEffect below cannot call
    // stringResource; the same text goes to both the overlay and the processing screen.
    val processingTitle = stringResource(R.string.txn_processing_title)

    LaunchedEffect(redirectToOnboarding) {
        if (redirectToOnboarding) {
            // Setting the flag back to false before navigating consumes the one-shot request, so a
            // later recomposition or a return to this screen does not navigate again.
            viewModel.redirectToOnboarding.value = false
            onNavigateToDeviceLogin()
        }
    }
    // Silent mode: the overlay covers the dialer's USSD dialogs while the submission runs.
    LaunchedEffect(state.isSubmitting) {
        // The effect is keyed only on isSubmitting, so a change to silent mode during a submission
        // starts or stops nothing until isSubmitting changes again.
        if (!state.isSilentModeEnabled) return@LaunchedEffect
        if (state.isSubmitting) {
            UssdOverlayService.start(context, processingTitle, state.phoneNumber.maskPhoneNumberForDisplay(), state.isDebugModeEnabled)
        } else {
            // This also runs on the first composition with isSubmitting false, so stop can be
            // called when no overlay was started.
            UssdOverlayService.stop(context)
        }
    }
    LaunchedEffect(state.resultOutcome) {
        // Keyed on resultOutcome, each new non-null outcome is pushed to the overlay once; a null
        // outcome is ignored.
        if (state.isSilentModeEnabled && state.resultOutcome != null) UssdOverlayService.updateResult(context, state.resultOutcome)
    }

    if (state.isSubmitting) {
        UssdProcessingScreen(
            title = processingTitle,
            maskedPhoneNumber = state.phoneNumber.maskPhoneNumberForDisplay(),
            showDebug = state.isDebugModeEnabled,
            currentStep = currentStep,
            outcome = state.resultOutcome,
            onSecureCancel = { viewModel.cancelTransaction() },
        )
        // The early return skips the Scaffold and FormDialogs, so no form dialog can be composed
        // over the processing screen.
        return
    }

    Scaffold(
        containerColor = tgaBackground,
        topBar = {
            TopAppBar(
                title = { Text(state.transactionType.localizedLabel(), fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = tgaBackground,
                    titleContentColor = tgaWhite,
                    navigationIconContentColor = tgaWhite,
                ),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Dépôt ↔ Retrait
            if (state.transactionType == TransactionType.CASH_IN || state.transactionType == TransactionType.CASH_OUT) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The switch appears only for the cash-in and cash-out pair and offers just
                    // those two types.
                    listOf(TransactionType.CASH_IN, TransactionType.CASH_OUT).forEach { type ->
                        FormChip(
                            label = type.localizedLabel(),
                            selected = type == state.transactionType,
                            onClick = { viewModel.onEvent(TransactionFormUiEvent.SwitchType(type)) },
                        )
                    }
                }
            }

            // The profile selector is drawn for every type, whatever requiredFormFields returns.
            NetworkProfileField(state, viewModel, onNavigateToSimSettings)

            if (TransactionFormField.PHONE_NUMBER in fields) {
                // The contacts button picks its callback by whether a profile is selected; the
                // contact name appears under the field only when it is not blank.
                OutlinedTextField(
                    value = state.phoneNumber,
                    onValueChange = { viewModel.onEvent(TransactionFormUiEvent.PhoneNumberChanged(it)) },
                    label = { Text(stringResource(R.string.txn_phone_number)) },
                    supportingText = state.contactName.takeIf { it.isNotBlank() }?.let { name -> { Text(name, color = tgaLime) } },
                    trailingIcon = {
                        IconButton(onClick = if (state.selectedProfile != null) onPickContact else onPickContactWithoutProfile) {
                            Icon(Icons.Outlined.Contacts, contentDescription = stringResource(R.string.txn_pick_contact))
                        }
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Each suggestion row joins name and number with " · " after dropping blank parts,
                // so a suggestion with an empty name shows only the number.
                state.suggestions.forEach { suggestion ->
                    Text(
                        text = listOf(suggestion.contactName, suggestion.phoneNumber).filter { it.isNotBlank() }.joinToString(" · "),
                        color = tgaWhite,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { viewModel.onEvent(TransactionFormUiEvent.SuggestionSelected(suggestion)) }
                            .padding(horizontal = 8.dp, vertical = 8.dp),
                    )
                }
            }

            if (TransactionFormField.MERCHANT_ID in fields) {
                // The merchant field reuses the same two pick callbacks as the phone field.
                OutlinedTextField(
                    value = state.merchantId,
                    onValueChange = { viewModel.onEvent(TransactionFormUiEvent.MerchantIdChanged(it)) },
                    label = { Text(stringResource(R.string.txn_merchant_id)) },
                    trailingIcon = {
                        IconButton(onClick = if (state.selectedProfile != null) onPickContact else onPickContactWithoutProfile) {
                            Icon(Icons.Outlined.Contacts, contentDescription = stringResource(R.string.txn_pick_merchant))
                        }
                    },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            if (TransactionFormField.AMOUNT in fields) {
                // If the typed text does not parse, for example "12a", a chip adds to 0.0; with
                // "100" typed and a 50 chip the field becomes "150".
                OutlinedTextField(
                    value = state.amount,
                    onValueChange = { viewModel.onEvent(TransactionFormUiEvent.AmountChanged(it)) },
                    label = { Text(stringResource(R.string.txn_amount)) },
                    suffix = { Text(state.country.currencyCode, color = tgaGray) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Each chip adds its value to the amount already typed.
                QuickAmountChips(
                    onAmountClick = { add ->
                        val total = (state.amount.toDoubleOrNull() ?: 0.0) + add
                        viewModel.onEvent(TransactionFormUiEvent.AmountChanged(total.toAmountText()))
                    },
                    onClear = { viewModel.onEvent(TransactionFormUiEvent.AmountChanged("")) },
                )
            }

            if (TransactionFormField.PACKAGE_TYPE in fields) {
                SectionLabel(stringResource(R.string.txn_package_type))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                    // One chip is drawn for each AirtimePackageType entry, and the chip equal to
                    // state.selectedPackageType is marked selected.
                    AirtimePackageType.entries.forEach { packageType ->
                        FormChip(
                            label = packageType.localizedLabel(),
                            selected = packageType == state.selectedPackageType,
                            onClick = { viewModel.onEvent(TransactionFormUiEvent.PackageTypeSelected(packageType)) },
                        )
                    }
                }
            }

            // The reference is shown only when the type asks for it and it is not blank; it is
            // display only, with no change event.
            if (TransactionFormField.REFERENCE in fields && state.reference.isNotBlank()) {
                SectionLabel(stringResource(R.string.txn_reference))
                ReferenceChip(reference = state.reference)
            }

            // This text appears when the type needs none of the optional fields; the profile
            // selector above is still shown.
            if (fields.isEmpty()) {
                Text(stringResource(R.string.txn_no_extra_fields), color = tgaGray)
            }

            // The text comes from message() below, and tapping it sends DismissError.
            state.error?.let { error ->
                Text(
                    text = error.message(),
                    color = tgaRedLight,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.clickable { viewModel.onEvent(TransactionFormUiEvent.DismissError) },
                )
            }

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.fillMaxWidth()) {
                // This button calls onCancel, which is separate from onBack in the top bar.
                TextButton(onClick = onCancel, modifier = Modifier.weight(1f)) {
                    Text(stringResource(R.string.txn_processing_cancel), color = tgaGray)
                }
                // The button is enabled only when a profile is selected; without a host, a click
                // sends no Submit event.
                Button(
                    onClick = { host?.let { viewModel.onEvent(TransactionFormUiEvent.Submit(it)) } },
                    enabled = state.selectedProfile != null,
                    colors = ButtonDefaults.buttonColors(containerColor = tgaLime, contentColor = tgaDark),
                    modifier = Modifier.weight(1f),
                ) {
                    Text(stringResource(R.string.txn_continue), fontWeight = FontWeight.Bold)
                }
            }
        }
    }

    // Every dialog passes the host in its confirm event, so without one no dialog is shown even
    // when the state asks for it.
    if (host != null) {
        FormDialogs(state, viewModel, host)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun NetworkProfileField(
    state: TransactionFormUiState,
    viewModel: TransactionFormViewModel,
    onNavigateToSimSettings: () -> Unit,
) {
    // With no compatible profile, a warning and a link to SIM settings replace the dropdown, and
    // the function returns early.
    if (state.availableProfiles.isEmpty()) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(stringResource(R.string.txn_no_compatible_sim), color = tgaRedLight)
            TextButton(onClick = onNavigateToSimSettings) {
                Text(stringResource(R.string.txn_configure_sim_cta), color = tgaLime)
            }
        }
        return
    }
    // The remembered flag survives recomposition but resets whenever this composable leaves
    // composition, for example while the processing screen is shown.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // The field is read-only, shows the selected name or an empty string, and changes only
        // through the menu items; its label changes when the profile was chosen automatically.
        OutlinedTextField(
            value = state.selectedProfile?.name.orEmpty(),
            onValueChange = {},
            readOnly = true,
            label = {
                Text(
                    stringResource(
                        if (state.isProfileAutoSelected) R.string.txn_network_profile_detected else R.string.txn_network_profile,
                    ),
                )
            },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Picking an item closes the menu before sending ProfileSelected.
            state.availableProfiles.forEach { profile ->
                DropdownMenuItem(
                    text = { Text(profile.name) },
                    onClick = {
                        expanded = false
                        viewModel.onEvent(TransactionFormUiEvent.ProfileSelected(profile))
                    },
                )
            }
        }
    }
}

@Composable
private fun FormDialogs(
    state: TransactionFormUiState,
    viewModel: TransactionFormViewModel,
    host: FragmentActivity,
) {
    // These dialogs are independent checks on state, so several can be composed at once if the
    // state sets them together. For this one, dismissing outside and the cancel button both send
    // CancelUnusualAmount, and an amount of 150.0 is shown as "150" followed by the currency code.
    state.unusualAmount?.let { amount ->
        AlertDialog(
            onDismissRequest = { viewModel.onEvent(TransactionFormUiEvent.CancelUnusualAmount) },
            title = { Text(stringResource(R.string.txn_unusual_amount_title)) },
            text = {
                Text("${amount.toAmountText()} ${state.country.currencyCode}\n" + stringResource(R.string.txn_unusual_amount_message))
            },
            confirmButton = {
                TextButton(onClick = { viewModel.onEvent(TransactionFormUiEvent.ConfirmUnusualAmount(host)) }) {
                    Text(stringResource(R.string.txn_continue))
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.onEvent(TransactionFormUiEvent.CancelUnusualAmount) }) {
                    Text(stringResource(R.string.txn_unusual_amount_cancel))
                }
            },
        )
    }

    state.pendingNetworkMismatch?.let { mismatch ->
        AlertDialog(
            onDismissRequest = { viewModel.onEvent(TransactionFormUiEvent.CancelNetworkMismatch) },
            title = { Text(stringResource(R.string.txn_network_mismatch_title)) },
            text = {
                Text(
                    stringResource(R.string.txn_network_mismatch_message) +
                        "\n${mismatch.detectedOperator.localizedLabel()} ≠ ${mismatch.currentProfile.name}",
                )
            },
            confirmButton = {
                Column(horizontalAlignment = Alignment.End) {
                    // The correct-and-submit button appears only when a single correction profile
                    // exists; continuing anyway is always offered.
                    mismatch.correctionProfile?.let { correction ->
                        TextButton(onClick = { viewModel.onEvent(TransactionFormUiEvent.CorrectNetworkAndSubmit(host)) }) {
                            Text(stringResource(R.string.txn_network_mismatch_correct) + " (${correction.name})")
                        }
                    }
                    TextButton(onClick = { viewModel.onEvent(TransactionFormUiEvent.ContinueWithMismatchedNetwork(host)) }) {
                        Text(stringResource(R.string.txn_network_mismatch_continue_anyway))
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.onEvent(TransactionFormUiEvent.CancelNetworkMismatch) }) {
                    Text(stringResource(R.string.txn_processing_cancel))
                }
            },
        )
    }

    if (state.showCashOutPreAuthDialog) {
        // Dismissing outside and "not yet" both send CancelCashOutPreAuthorization; only the
        // confirm button carries the host.
        AlertDialog(
            onDismissRequest = { viewModel.onEvent(TransactionFormUiEvent.CancelCashOutPreAuthorization) },
            title = { Text(stringResource(R.string.txn_cashout_preauth_title)) },
            text = { Text(stringResource(R.string.txn_cashout_preauth_message)) },
            confirmButton = {
                TextButton(onClick = { viewModel.onEvent(TransactionFormUiEvent.ConfirmCashOutPreAuthorized(host)) }) {
                    Text(stringResource(R.string.txn_cashout_preauth_confirmed))
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.onEvent(TransactionFormUiEvent.CancelCashOutPreAuthorization) }) {
                    Text(stringResource(R.string.txn_cashout_preauth_not_yet))
                }
            },
        )
    }
}

/** User-facing text of each form error. */
@Composable
private fun TransactionFormError.message(): String = when (this) {
    is TransactionFormError.InvalidPhoneNumber -> stringResource(R.string.failure_invalid_number_title)
    is TransactionFormError.WrongPinLength -> stringResource(R.string.txn_error_wrong_pin_length)
    // Because the when has no else branch, a new TransactionFormError subtype must get its own
    // entry here before this compiles.
    TransactionFormError.InvalidAmount -> stringResource(R.string.txn_error_invalid_amount)
    is TransactionFormError.InvalidAmountForPackageType -> stringResource(R.string.txn_error_invalid_amount)
    TransactionFormError.BalanceUnknown -> stringResource(R.string.txn_error_balance_unknown)
    is TransactionFormError.InsufficientFunds -> stringResource(R.string.txn_error_insufficient_funds)
    TransactionFormError.CashOutPreAuthorizationRequired -> stringResource(R.string.txn_error_cashout_preauth_required)
    TransactionFormError.ReservationConflict -> stringResource(R.string.txn_error_reservation_conflict)
    TransactionFormError.AnotherTransactionInProgress -> stringResource(R.string.txn_error_another_transaction_in_progress)
    is TransactionFormError.NoFlowAvailable -> stringResource(R.string.txn_error_no_flow_available)
    TransactionFormError.AccessibilityInactive -> stringResource(R.string.txn_error_accessibility_inactive)
    is TransactionFormError.NetworkUnavailable -> stringResource(R.string.txn_error_network_unavailable)
    is TransactionFormError.PinUnavailable -> stringResource(R.string.txn_error_pin_unavailable)
}

/** Whole amounts without decimals: 150.0 → "150", 12.5 → "12.5". */
private fun Double.toAmountText(): String =
    if (this == toLong().toDouble()) toLong().toString() else toString()
