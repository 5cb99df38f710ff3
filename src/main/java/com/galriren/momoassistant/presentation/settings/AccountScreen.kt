/*
 * Shows two account actions in one settings group and handles sign-out confirmation on the screen
 * itself. Changing account calls onRequestAccountWipe directly with no dialog. Signing out first
 * opens an AlertDialog whose confirm button closes it and then calls onSignOut. The dialog flag is
 * local remembered state, so the caller never learns that a dialog was opened or dismissed.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.SwitchAccount
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.core.theme.tgaGray

/**
 * Réglages du compte : changer de compte (retour à la connexion sans déconnexion serveur) ou se
 * déconnecter après confirmation.
 */
@Composable
fun AccountScreen(
    onBackClick: () -> Unit,
    onRequestAccountWipe: () -> Unit,
    onSignOut: () -> Unit,
) {
    // Plain remember, not rememberSaveable, so an open dialog does not survive recreation of the
    // activity.
    var showSignOutDialog by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
    ) {
        SettingsSubScreenHeader(title = "Compte", onBack = onBackClick)
        Spacer(Modifier.height(8.dp))
        SettingsGroup {
            // The tap goes straight to onRequestAccountWipe, with no confirmation on this screen.
            SettingsNavRow(
                title = "Changer de compte",
                icon = Icons.Outlined.SwitchAccount,
                onClick = onRequestAccountWipe,
            )
            // showDivider is false because this is the last row in the group.
            SettingsNavRow(
                title = "Se déconnecter",
                icon = Icons.AutoMirrored.Outlined.Logout,
                showDivider = false,
                onClick = { showSignOutDialog = true },
            )
        }
        Text(
            text = "La déconnexion efface la session de cet appareil ; il faudra se reconnecter.",
            modifier = Modifier.padding(start = 4.dp, top = 6.dp),
            color = tgaGray,
            style = MaterialTheme.typography.labelSmall,
        )
    }

    // The dialog is drawn outside the column so it overlays the screen; tapping outside or Annuler
    // only hides it, and nothing is reported to the caller.
    if (showSignOutDialog) {
        // The confirm handler clears the flag before calling onSignOut, so the dialog is already
        // closing if onSignOut navigates away.
        AlertDialog(
            onDismissRequest = { showSignOutDialog = false },
            title = { Text("Se déconnecter ?") },
            confirmButton = {
                TextButton(onClick = {
                    showSignOutDialog = false
                    onSignOut()
                }) { Text("Se déconnecter") }
            },
            dismissButton = {
                TextButton(onClick = { showSignOutDialog = false }) { Text("Annuler") }
            },
        )
    }
}
