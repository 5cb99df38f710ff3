/*
 * Shows a modal bottom sheet with a form that either creates a new contact or edits the one passed
 * in, keeping every field in remembered Compose state. While creating, each change of the phone
 * text restarts a detection effect that fills country and operator, unless the user chose that
 * field by hand, which sets a per-field flag. Saving first checks that name and phone are not
 * blank, then builds a Contact that keeps the edited contact's id, favorite flag, creation time
 * and transaction data, or uses defaults for a new one.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.galriren.momoassistant.presentation.contacts.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.contact.NetworkDetector
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.domain.model.Contact
import com.galriren.momoassistant.domain.model.ContactType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Operator

/**
 * Formulaire de création / édition de contact dans un [ModalBottomSheet].
 *
 * La détection automatique renseigne pays et réseau à partir du numéro
 * saisi ([NetworkDetector]) ; une saisie manuelle désactive la détection
 * pour le champ correspondant.
 */
@Composable
fun AddContactBottomSheet(
    onSave: (Contact) -> Unit,
    onDismiss: () -> Unit,
    contact: Contact? = null,
    sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
) {
    // Edit mode depends only on whether contact is non-null; it picks the title, seeds both manual
    // flags and turns phone detection off.
    val isEditMode = contact != null

    // remember has no key, so these values are seeded from contact only on first composition; a
    // different contact passed later while the sheet stays composed keeps the earlier values.
    var name by remember { mutableStateOf(contact?.name ?: "") }
    var phone by remember { mutableStateOf(contact?.phone ?: "") }
    // Country and operator stay nullable, so a new contact has neither until detection or a manual
    // choice supplies one.
    var country by remember { mutableStateOf(contact?.country) }
    var operator by remember { mutableStateOf(contact?.operator) }
    // New contacts start with the CLIENT type.
    var type by remember { mutableStateOf(contact?.type ?: ContactType.CLIENT) }

    // En création : détection auto tant que le champ n'a pas été saisi à la main.
    // En édition : on part des valeurs enregistrées, rien n'est écrasé.
    var countryManuallySet by remember { mutableStateOf(isEditMode) }
    var operatorManuallySet by remember { mutableStateOf(isEditMode) }

    // A null error means nothing is shown; only validate sets an error, and editing the matching
    // field clears it.
    var nameError by remember { mutableStateOf<String?>(null) }
    var phoneError by remember { mutableStateOf<String?>(null) }

    // Détection auto du pays/réseau à partir du numéro (création uniquement).
    LaunchedEffect(phone) {
        // The effect is keyed on phone, so it restarts on every keystroke; in edit mode it returns
        // at once, leaving the saved country and operator untouched.
        if (isEditMode) return@LaunchedEffect
        val detected = NetworkDetector.detect(phone)
        // Only a non-null detected value overwrites, so a number that yields no match keeps
        // whatever was filled in before.
        if (!countryManuallySet) detected.country?.let { country = it }
        if (!operatorManuallySet) detected.operator?.let { operator = it }
    }

    // The messages are resolved here because stringResource must be called during composition,
    // while validate runs from the save click.
    val nameError_ = stringResource(R.string.contacts_field_name_required)
    val phoneError_ = stringResource(R.string.contacts_field_phone_required)

    // Both fields are checked without stopping at the first failure, so both errors can appear
    // together; for example, name "  " and phone "" set both messages and return false, since
    // whitespace-only text counts as blank.
    fun validate(): Boolean {
        var valid = true
        if (name.isBlank()) {
            nameError = nameError_
            valid = false
        }
        if (phone.isBlank()) {
            phoneError = phoneError_
            valid = false
        }
        return valid
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = tgaSurface
    ) {
        // Vertical scrolling lets the buttons stay reachable when the form is taller than the
        // sheet, and navigationBarsPadding keeps them above the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .navigationBarsPadding()
                .padding(bottom = 24.dp)
        ) {
            Text(
                text = stringResource(
                    if (isEditMode) R.string.contacts_dialog_title_edit
                    else R.string.contacts_dialog_title_add
                ),
                style = MaterialTheme.typography.headlineSmall,
                color = tgaWhite,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 20.dp)
            )

            // A manual country or operator choice raises its flag, so later phone edits no longer
            // overwrite that field; a name or phone edit clears its error message.
            ContactFormFields(
                name = name,
                phone = phone,
                country = country,
                operator = operator,
                type = type,
                nameMsg = nameError,
                phoneMsg = phoneError,
                onNameChange = { name = it; nameError = null },
                onPhoneChange = { phone = it; phoneError = null },
                onCountryChange = { country = it; countryManuallySet = true },
                onOperatorChange = { operator = it; operatorManuallySet = true },
                onTypeChange = { type = it }
            )

            Spacer(Modifier.height(24.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Cancel calls the same onDismiss that the sheet uses for its own dismiss request.
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    border = BorderStroke(1.dp, tgaGray)
                ) {
                    Text(stringResource(R.string.contacts_cancel))
                }
                Button(
                    onClick = {
                        if (validate()) {
                            // Name and phone are trimmed, and because validate rejected blank text
                            // they are never empty here; a new contact gets id 0L, the current
                            // time as createdAt and a transaction count of 0.
                            onSave(
                                Contact(
                                    id = contact?.id ?: 0L,
                                    name = name.trim(),
                                    phone = phone.trim(),
                                    country = country,
                                    operator = operator,
                                    type = type,
                                    isFavorite = contact?.isFavorite ?: false,
                                    createdAt = contact?.createdAt ?: System.currentTimeMillis(),
                                    transactionCount = contact?.transactionCount ?: 0,
                                    lastTransactionAt = contact?.lastTransactionAt
                                )
                            )
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = tgaLime)
                ) {
                    Text(stringResource(R.string.contacts_save))
                }
            }
        }
    }
}
