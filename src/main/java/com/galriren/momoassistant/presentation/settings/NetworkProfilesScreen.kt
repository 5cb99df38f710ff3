/*
 * Renders the settings screen for managing network profiles: a list of profile cards, an add/edit
 * form dialog, a delete confirmation and a per-network thresholds dialog. The profile list and the
 * form's visibility come from the view model's uiState, and card actions such as edit, toggle, add
 * and confirmed delete are forwarded to view model methods. The delete confirmation and the
 * thresholds dialog are instead driven by two local remembered states, each holding the profile it
 * targets or null when closed. The default-network star and the threshold values read and write
 * TransactionSafetyPrefs directly rather than going through the view model, which is why both
 * depend on prefs being passed in. The form dialog keeps its own field state and hands all five
 * values to onSave in one call.
 */
package com.galriren.momoassistant.presentation.settings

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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaDark
import com.galriren.momoassistant.core.theme.TgaGray
import com.galriren.momoassistant.core.theme.TgaLime
import com.galriren.momoassistant.core.theme.TgaShapes
import com.galriren.momoassistant.core.theme.TgaSurface
import com.galriren.momoassistant.core.theme.TgaWhite
import com.galriren.momoassistant.data.local.prefs.TransactionSafetyPrefs
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.WalletCategory
import com.galriren.momoassistant.presentation.i18n.localizedLabel

/**
 * Settings → Manage network profiles. Lists the user's profiles (edit /
 * delete), lets them add new ones and toggle them on or off.
 *
 * [transactionSafetyPrefs] is optional; when it is given, each card gets
 * a button for its per-network safety thresholds dialog. When null, that
 * card simply has no thresholds button.
 */
@Composable
fun NetworkProfilesScreen(
    viewModel: NetworkProfilesViewModel = viewModel(),
    onBack: () -> Unit = {},
    transactionSafetyPrefs: TransactionSafetyPrefs? = null,
) {
    // Each emission of uiState recomposes the screen, so the list, the form's visibility and the
    // profile being edited always reflect the view model's latest state.
    val state by viewModel.uiState.collectAsState()

    // Drives the delete confirmation dialog.
    val profileToDelete = remember { mutableStateOf<NetworkProfile?>(null) }

    // Which profile's safety-threshold dialog is open.
    val thresholdsProfile = remember { mutableStateOf<NetworkProfile?>(null) }

    // The add button only notifies the view model; whether the form appears is decided by the view
    // model setting showForm in uiState, not by this click.
    Scaffold(
        floatingActionButton = {
            FloatingActionButton(
                onClick = { viewModel.onAddClick() },
                containerColor = TgaLime,
                contentColor = TgaDark,
            ) { Icon(Icons.Default.Add, contentDescription = "Ajouter") }
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(MaterialTheme.colorScheme.background),
        ) {
            // Header row with the back button and title, placed above the list so the list gets
            // the remaining height.
            Row(
                modifier = Modifier.padding(top = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The screen does no navigation itself; going back is entirely up to the caller's
                // onBack.
                IconButton(onClick = onBack) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Retour",
                        tint = TgaWhite,
                    )
                }
                Text(
                    text = stringResource(R.string.networks_title),
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = TgaWhite,
                    modifier = Modifier.padding(start = 4.dp, end = 20.dp),
                )
            }

            // fillMaxSize inside the Column gives the list whatever height the header leaves, and
            // it scrolls independently of the header.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keying items by id keeps each card tied to its profile when the list changes,
                // and LazyColumn requires these keys to be unique, so two profiles with the same
                // id would fail here. The star state uses == true so a missing prefs object yields
                // false rather than null.
                items(state.profiles, key = { it.id }) { profile ->
                    NetworkProfileCard(
                        profile = profile,
                        isDefaultForNext = transactionSafetyPrefs?.isDefaultFor(profile.country, profile.id) == true,
                        onEdit = { viewModel.onEditClick(profile) },
                        // Ask for confirmation before deleting.
                        onDelete = { profileToDelete.value = profile },
                        onToggleEnabled = { viewModel.onToggleEnabled(profile) },
                        // Only shown when prefs were passed in; without
                        // them there's nothing to open the dialog with.
                        onThresholds = if (transactionSafetyPrefs != null) {
                            { thresholdsProfile.value = profile }
                        } else {
                            // A null callback makes the card leave out its thresholds button
                            // entirely.
                            null
                        },
                        // Makes this network the default for its country.
                        onSetAsDefault = { transactionSafetyPrefs?.setDefaultFor(profile.country, profile.id) },
                    )
                }
            }
        }
    }

    // The form stays on screen for as long as showForm is true, so closing it after a save or a
    // dismissal depends on the view model clearing that flag. Because the dialog leaves
    // composition when the flag drops, each reopening seeds its fields from editingProfile again.
    if (state.showForm) {
        NetworkProfileFormDialog(
            initialProfile = state.editingProfile,
            onSave = { name, country, operatorLabel, baseCode, walletCategory ->
                viewModel.onSave(name, country, operatorLabel, baseCode, walletCategory)
            },
            onDismiss = { viewModel.onDismissForm() },
        )
    }

    // Deletion confirmation.
    profileToDelete.value?.let { target ->
        AlertDialog(
            onDismissRequest = { profileToDelete.value = null },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.onDelete(target)
                    profileToDelete.value = null
                }) { Text("Supprimer") }
            },
            dismissButton = {
                TextButton(onClick = { profileToDelete.value = null }) { Text("Annuler") }
            },
            title = { Text(stringResource(R.string.networks_delete_confirm_title, target.name)) },
            text = {
                Text(
                    text = stringResource(R.string.networks_delete_confirm_message),
                    color = TgaGray,
                )
            },
        )
    }

    // Per-network safety thresholds, scoped to the network whose card was tapped.
    transactionSafetyPrefs?.let { safetyPrefs ->
        thresholdsProfile.value?.let { target ->
            ProfileThresholdsDialog(
                profile = target,
                prefs = safetyPrefs,
                onDismiss = { thresholdsProfile.value = null },
            )
        }
    }
}

/**
 * One profile row: the name and subtitle on the left, then the star, edit, optional thresholds and
 * optional delete buttons, with an enabled switch underneath. The card holds no state of its own;
 * every interaction is reported upward through the callbacks.
 */
@Composable
private fun NetworkProfileCard(
    profile: NetworkProfile,
    isDefaultForNext: Boolean,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onToggleEnabled: () -> Unit,
    /** Marks this network as the default for its country. */
    onSetAsDefault: () -> Unit,
    /** Opens the per-network safety-threshold dialog; null = button hidden. */
    onThresholds: (() -> Unit)? = null,
) {
    // Uses the small card shape and surface colour with a slight elevation so the cards stand
    // apart on the screen background.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = TgaShapes.cardSmall,
        colors = CardDefaults.cardColors(containerColor = TgaSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        // Two stacked rows: the identity-and-actions row, then the enabled switch row.
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text column all width left after the icon buttons, so long
                // names take less room instead of pushing the buttons off the card.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = profile.name,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = TgaWhite,
                    )
                    // Subtitle is the localized country label and the base code joined by a dot,
                    // plus the default suffix when profile.isDefault is true. That flag is
                    // separate from the star, which reflects isDefaultForNext from the safety
                    // prefs.
                    Text(
                        text = "${profile.country.localizedLabel()} · ${profile.baseCode}" +
                            if (profile.isDefault) stringResource(R.string.networks_default_suffix) else "",
                        style = MaterialTheme.typography.labelMedium,
                        color = TgaGray,
                    )
                }
                // A filled star marks the network that is currently the
                // default for its country.
                IconButton(onClick = onSetAsDefault) {
                    // Icon, description and tint all switch together on isDefaultForNext. Tapping
                    // always calls onSetAsDefault, even when the star is already filled, so this
                    // button never unsets a default.
                    Icon(
                        if (isDefaultForNext) Icons.Default.Star else Icons.Default.StarBorder,
                        contentDescription = stringResource(
                            if (isDefaultForNext) R.string.networks_default_on else R.string.networks_set_default,
                        ),
                        tint = if (isDefaultForNext) Color(0xFFFFC107) else TgaGray,
                    )
                }
                // Edit only reports the click; the view model decides which profile the form opens
                // with.
                IconButton(onClick = onEdit) {
                    Icon(Icons.Default.Edit, contentDescription = "Modifier", tint = TgaGray)
                }
                // Shown only when the parent supplied a callback, which happens only when safety
                // prefs were passed to the screen.
                if (onThresholds != null) {
                    IconButton(onClick = onThresholds) {
                        Icon(
                            Icons.Default.Tune,
                            contentDescription = "Seuils de sécurité",
                            tint = TgaGray,
                        )
                    }
                }
                // Default profiles can't be deleted; only user-created ones can.
                if (!profile.isDefault) {
                    // This only asks the parent to open its confirmation dialog; nothing is
                    // deleted until the user confirms there.
                    IconButton(onClick = onDelete) {
                        Icon(Icons.Default.Delete, contentDescription = "Supprimer", tint = TgaGray)
                    }
                }
            }
            // Second row placing the enabled label opposite its switch.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.networks_enabled),
                    style = MaterialTheme.typography.labelMedium,
                    color = TgaGray,
                )
                // The new checked value is ignored and onToggleEnabled is called instead. The
                // switch visibly changes only once the view model emits a profile whose isEnabled
                // has changed.
                Switch(
                    checked = profile.isEnabled,
                    onCheckedChange = { onToggleEnabled() },
                    colors = SwitchDefaults.colors(checkedTrackColor = TgaLime),
                )
            }
        }
    }
}

/**
 * Add/edit form for a network profile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun NetworkProfileFormDialog(
    initialProfile: NetworkProfile?,
    onSave: (
        name: String,
        country: Country,
        operatorLabel: String,
        baseCode: String,
        walletCategory: WalletCategory,
    ) -> Unit,
    onDismiss: () -> Unit,
) {
    // These remember calls have no keys, so the fields are seeded once, when the dialog enters
    // composition. A new profile starts with a blank name, operator label and code, Ghana as the
    // country and AGENT as the wallet category.
    val name = remember { mutableStateOf(initialProfile?.name ?: "") }
    val country = remember { mutableStateOf(initialProfile?.country ?: Country.GHANA) }
    val operatorLabel = remember { mutableStateOf(initialProfile?.operatorLabel ?: "") }
    val baseCode = remember { mutableStateOf(initialProfile?.baseCode ?: "") }
    val walletCategory = remember { mutableStateOf(initialProfile?.walletCategory ?: WalletCategory.AGENT) }
    val countryExpanded = remember { mutableStateOf(false) }

    // Save is enabled only when name, operator label and base code are all non-blank, and
    // whitespace-only text counts as blank. The values are passed on exactly as typed, without
    // trimming.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onSave(name.value, country.value, operatorLabel.value, baseCode.value, walletCategory.value) },
                enabled = name.value.isNotBlank() && operatorLabel.value.isNotBlank() && baseCode.value.isNotBlank(),
            ) { Text("Enregistrer") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Annuler") } },
        title = {
            Text(
                stringResource(
                    if (initialProfile == null) R.string.networks_dialog_title_add else R.string.networks_dialog_title_edit,
                ),
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Free-text name bound straight to the name state on every keystroke.
                OutlinedTextField(
                    value = name.value,
                    onValueChange = { name.value = it },
                    label = { Text(stringResource(R.string.networks_field_name)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The country picker is a read-only text field that anchors a dropdown;
                // countryExpanded controls whether the menu is showing.
                ExposedDropdownMenuBox(
                    expanded = countryExpanded.value,
                    onExpandedChange = { countryExpanded.value = it },
                ) {
                    // readOnly with an empty onValueChange means typing can't change the country.
                    // The PrimaryNotEditable anchor makes a tap on the field open the menu.
                    OutlinedTextField(
                        value = country.value.localizedLabel(),
                        onValueChange = {},
                        readOnly = true,
                        label = { Text(stringResource(R.string.networks_field_country)) },
                        singleLine = true,
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(
                                expanded = countryExpanded.value,
                            )
                        },
                        modifier = Modifier
                            .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                            .fillMaxWidth(),
                    )
                    // Dismissing the menu by tapping outside closes it without changing the
                    // selected country.
                    ExposedDropdownMenu(
                        expanded = countryExpanded.value,
                        onDismissRequest = { countryExpanded.value = false },
                    ) {
                        // Lists every Country entry in its declaration order; picking one stores
                        // it and closes the menu in the same click.
                        Country.entries.forEach { c ->
                            DropdownMenuItem(
                                text = { Text(c.localizedLabel()) },
                                onClick = {
                                    country.value = c
                                    countryExpanded.value = false
                                },
                            )
                        }
                    }
                }
                // Operator label is free text; it must be non-blank for Save to be enabled.
                OutlinedTextField(
                    value = operatorLabel.value,
                    onValueChange = { operatorLabel.value = it },
                    label = { Text(stringResource(R.string.networks_field_operator_label)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The USSD base code uses the default keyboard and has no format check here; only
                // non-blankness is required.
                OutlinedTextField(
                    value = baseCode.value,
                    onValueChange = { baseCode.value = it },
                    label = { Text(stringResource(R.string.networks_field_ussd_code)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Wallet category label with a segmented row below it, where exactly one category
                // is selected at a time.
                Column {
                    Text(
                        text = stringResource(R.string.networks_field_wallet_category),
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Spacer(Modifier.height(4.dp))
                    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                        // itemShape uses the index and the entry count to round only the outer
                        // corners: index 0 gets the start corners rounded, index size-1 the end
                        // corners, and the middle segments stay square.
                        WalletCategory.entries.forEachIndexed { index, category ->
                            SegmentedButton(
                                selected = walletCategory.value == category,
                                onClick = { walletCategory.value = category },
                                shape = SegmentedButtonDefaults.itemShape(index, WalletCategory.entries.size),
                            ) {
                                // Shows the raw enum name, unlocalized, and limits it to one line
                                // so narrow segments don't wrap.
                                Text(
                                    category.name,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                    }
                }
            }
        },
    )
}

/**
 * Cash-in/cash-out/airtime thresholds for one network. Each field saves
 * as soon as its text changes (blank/non-numeric clears it, i.e.
 * [TransactionSafetyPrefs.setThreshold] with null).
 */
@Composable
private fun ProfileThresholdsDialog(
    profile: NetworkProfile,
    prefs: TransactionSafetyPrefs,
    onDismiss: () -> Unit,
) {
    // There is only a close button and no save step, because each threshold field writes to prefs
    // as it is edited; closing just clears the parent's target profile.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Fermer") } },
        title = { Text(stringResource(R.string.networks_thresholds_dialog_title, profile.name)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each label is formatted with the network country's currency code. The three
                // fields differ only in the TransactionType they read and write.
                ThresholdField(
                    label = stringResource(R.string.settings_threshold_cash_in, profile.country.currencyCode),
                    profile = profile,
                    type = TransactionType.CASH_IN,
                    prefs = prefs,
                )
                ThresholdField(
                    label = stringResource(R.string.settings_threshold_cash_out, profile.country.currencyCode),
                    profile = profile,
                    type = TransactionType.CASH_OUT,
                    prefs = prefs,
                )
                ThresholdField(
                    label = stringResource(R.string.settings_threshold_airtime, profile.country.currencyCode),
                    profile = profile,
                    type = TransactionType.AIRTIME_TRANSFER,
                    prefs = prefs,
                )
            }
        },
    )
}

/**
 * One editable threshold for a single profile and transaction type, read from prefs when it first
 * appears and written back to prefs on every change.
 */
@Composable
private fun ThresholdField(
    label: String,
    profile: NetworkProfile,
    type: TransactionType,
    prefs: TransactionSafetyPrefs,
) {
    // Keyed on profile/type so each field holds its own stored value.
    val value = remember(profile.id, type) {
        // A stored threshold is shown through formatThreshold, so 500.0 shows as "500". With no
        // stored value the field starts empty.
        mutableStateOf(prefs.getThreshold(profile, type)?.formatThreshold() ?: "")
    }
    // The text is kept exactly as typed, even when it isn't a number, while prefs get the parsed
    // value. For example "12.5" stores 12.5, and both "" and "1,5" store null, which clears the
    // threshold.
    OutlinedTextField(
        value = value.value,
        onValueChange = {
            value.value = it
            // Saved on every keystroke; blank/non-numeric clears the threshold.
            prefs.setThreshold(profile, type, it.toDoubleOrNull())
        },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = Modifier.fillMaxWidth(),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TgaWhite,
            unfocusedTextColor = TgaWhite,
            focusedBorderColor = TgaLime,
            focusedLabelColor = TgaLime,
            cursorColor = TgaLime,
        ),
    )
}

/** Drops the trailing ".0" from whole values. */
private fun Double.formatThreshold(): String {
    // toLong truncates toward zero, and the value counts as whole only if converting back gives
    // the same double. For example 250.0 gives 250, which matches, so "250" is returned; 12.5
    // gives 12, which doesn't match, so "12.5" is returned. NaN and values outside the Long range
    // never match, so they fall back to toString.
    val whole = toLong()
    return if (this == whole.toDouble()) whole.toString() else toString()
}
