/*
 * Asks the user to confirm deleting a contact and shows the contact's name in the message. It
 * holds no state of its own: the caller decides when it is shown and reacts through the two
 * callbacks. onConfirm is wired only to the red delete button.
 */
package com.galriren.momoassistant.presentation.contacts.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaGray
import com.galriren.momoassistant.core.theme.TgaRedLight

/**
 * contactName is used as a format argument to the confirm-message resource, so that string must
 * contain a matching placeholder.
 */
@Composable
fun DeleteContactDialog(
    contactName: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // AlertDialog does not close itself. onDismiss fires for the cancel button and for taps
    // outside or back presses, and in each case the caller must stop showing the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = onConfirm,
                colors = ButtonDefaults.buttonColors(containerColor = TgaRedLight),
            ) {
                // The same contacts_delete string is used for both this button label and the
                // dialog title.
                Text(stringResource(R.string.contacts_delete))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.contacts_cancel))
            }
        },
        icon = {
            Icon(Icons.Default.Delete, contentDescription = null, tint = TgaRedLight)
        },
        title = {
            Text(stringResource(R.string.contacts_delete))
        },
        text = {
            Text(
                stringResource(R.string.contacts_delete_confirm_message, contactName),
                color = TgaGray,
                style = MaterialTheme.typography.bodyMedium,
            )
        },
    )
}
