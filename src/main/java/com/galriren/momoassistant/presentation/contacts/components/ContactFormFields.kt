/*
 * Renders an editable contact form from values the caller owns. It shows name and phone text
 * fields, read-only country and operator dropdowns, and a row of chips for the contact type. Each
 * edit only invokes its callback, so a field changes on screen only after the caller passes the
 * new value back in. The only local state is the pair of menu-expanded flags, one per dropdown. A
 * non-null message for name or phone both shows red supporting text and puts that field into its
 * error style. The file-level opt-in covers the experimental Material 3 dropdown APIs.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.galriren.momoassistant.presentation.contacts.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.tgaBorder
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaRedLight
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.presentation.components.FormChip
import com.galriren.momoassistant.domain.model.ContactType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.presentation.i18n.localizedLabel

/**
 * Form fields for a contact. Holds only the two dropdown menu-expanded flags;
 * all other values and callbacks are passed in by the caller.
 */
@Composable
fun ContactFormFields(
    name: String,
    phone: String,
    country: Country?,
    operator: Operator?,
    type: ContactType,
    nameMsg: String?,
    phoneMsg: String?,
    onNameChange: (String) -> Unit,
    onPhoneChange: (String) -> Unit,
    onCountryChange: (Country) -> Unit,
    onOperatorChange: (Operator) -> Unit,
    onTypeChange: (ContactType) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Resolved once per composition and used as the fallback text by both dropdowns whenever the
    // country or operator is null.
    val unknownLabel = stringResource(R.string.contacts_unknown)
    // Kept with remember, so it survives recomposition but not the loss of this composable; a
    // recreated form always starts with both menus closed.
    var countryExpanded by remember { mutableStateOf(false) }
    // Separate from the country flag, so opening one menu never changes the other.
    var operatorExpanded by remember { mutableStateOf(false) }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The nested let yields either a composable lambda or null, and null leaves the
        // supporting-text slot empty. Example: nameMsg = "Required" shows that text in red with
        // isError true, while nameMsg = null shows no text and the normal border.
        OutlinedTextField(
            value = name,
            onValueChange = onNameChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.contacts_field_name)) },
            supportingText = nameMsg?.let { { Text(it, color = tgaRedLight) } },
            isError = nameMsg != null,
            singleLine = true,
            colors = tgaTextFieldColors(),
        )
        // The phone keyboard type is only an input hint. onPhoneChange still receives whatever
        // text is entered, so any filtering or validation belongs to the caller and comes back
        // through phoneMsg.
        OutlinedTextField(
            value = phone,
            onValueChange = onPhoneChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.contacts_field_phone)) },
            supportingText = phoneMsg?.let { { Text(it, color = tgaRedLight) } },
            isError = phoneMsg != null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true,
            colors = tgaTextFieldColors(),
        )
        // Country dropdown; a null country shows the unknown label.
        ExposedDropdownMenuBox(
            expanded = countryExpanded,
            onExpandedChange = { countryExpanded = it },
        ) {
            // The empty onValueChange plus readOnly means typing never changes the text. The
            // PrimaryNotEditable anchor makes a tap on the field toggle the menu through
            // onExpandedChange.
            OutlinedTextField(
                value = country?.let { it.localizedLabel() } ?: unknownLabel,
                onValueChange = {},
                modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
                readOnly = true,
                label = { Text(stringResource(R.string.contacts_field_country)) },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = countryExpanded) },
                colors = tgaTextFieldColors(),
            )
            // onDismissRequest handles taps outside the menu, while choosing an item closes the
            // menu in its own onClick.
            ExposedDropdownMenu(
                expanded = countryExpanded,
                onDismissRequest = { countryExpanded = false },
            ) {
                // Lists one item per enum constant in declaration order. No item maps back to
                // null, so once a country is chosen the unknown label cannot be restored from this
                // menu.
                Country.entries.forEach { c ->
                    DropdownMenuItem(
                        text = { Text(c.localizedLabel()) },
                        onClick = {
                            onCountryChange(c)
                            countryExpanded = false
                        },
                    )
                }
            }
        }

        // Operator dropdown; a null operator shows the unknown label.
        ExposedDropdownMenuBox(
            expanded = operatorExpanded,
            onExpandedChange = { operatorExpanded = it },
        ) {
            // Same read-only anchor pattern as the country field, driven by operatorExpanded.
            OutlinedTextField(
                value = operator?.let { it.localizedLabel() } ?: unknownLabel,
                onValueChange = {},
                modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
                readOnly = true,
                label = { Text(stringResource(R.string.contacts_field_operator)) },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = operatorExpanded) },
                colors = tgaTextFieldColors(),
            )
            // Closed either by dismissal or by picking an item below.
            ExposedDropdownMenu(
                expanded = operatorExpanded,
                onDismissRequest = { operatorExpanded = false },
            ) {
                // One item per Operator constant. Selecting one reports it and then closes the
                // menu; like the country menu, it offers no way back to null.
                Operator.entries.forEach { op ->
                    DropdownMenuItem(
                        text = { Text(op.localizedLabel()) },
                        onClick = {
                            onOperatorChange(op)
                            operatorExpanded = false
                        },
                    )
                }
            }
        }

        // Type — one filter chip per contact type.
        Column {
            // Caption over the chip row, styled in gray because it is a plain label and not a text
            // field.
            Text(
                text = stringResource(R.string.contacts_field_type),
                modifier = Modifier.padding(bottom = 8.dp),
                color = tgaGray,
                style = MaterialTheme.typography.labelLarge,
            )
            // All chips share a single row with 8dp gaps.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Because type is non-null and each constant appears once, exactly one chip is
                // selected. Tapping the selected chip calls onTypeChange again with the same
                // value.
                ContactType.entries.forEach { t ->
                    FormChip(t.localizedLabel(), selected = type == t) { onTypeChange(t) }
                }
            }
        }
    }
}

/** Text-field colors shared by every field in [ContactFormFields]. */
@Composable
private fun tgaTextFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = tgaWhite,
    unfocusedTextColor = tgaWhite,
    cursorColor = tgaLime,
    focusedBorderColor = tgaLime,
    unfocusedBorderColor = tgaBorder,
    errorBorderColor = tgaRedLight,
    focusedLabelColor = tgaLime,
    errorLabelColor = tgaRedLight,
)
