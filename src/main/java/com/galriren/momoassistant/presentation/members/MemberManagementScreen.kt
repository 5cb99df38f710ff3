/*
 * Renders the member-management screen from the state of MemberManagementViewModel and sends every
 * user action back to that view model as a callback. The view model owns all state here, including
 * which tab is selected, whether the invite dialog is open and which member or invitation is
 * waiting for confirmation. While the state is not loading, members and invitations are merged by
 * buildMemberDisplayRows and filtered by filterByTab for the selected tab, then shown as cards.
 * Removing a member and revoking an invitation take two steps. A row button calls a request
 * method, and a confirmation dialog is shown whenever the matching pending id in the state is
 * non-null. The permission flags canInvite and canRemoveMember decide whether the invite button
 * and the per-row action buttons appear.
 */
package com.galriren.momoassistant.presentation.members

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.MailOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaRedLight
import com.galriren.momoassistant.core.theme.tgaSurface
import com.galriren.momoassistant.core.theme.tgaWhite

@Composable
fun MemberManagementScreen(
    viewModel: MemberManagementViewModel,
    onBack: () -> Unit
) {
    // The delegated state makes the screen recompose each time the view model emits a new state,
    // so every branch below reads one consistent snapshot.
    val uiState by viewModel.uiState.collectAsState()

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(tgaSurface)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "Retour", tint = tgaWhite)
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    "Membres et invitations",
                    color = tgaWhite,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        },
        floatingActionButton = {
            if (uiState.canInvite) {
                // The invite button is composed only when canInvite is true. It does not open a
                // local dialog; the view model sets showInviteDialog, which is checked further
                // down.
                FloatingActionButton(
                    containerColor = tgaLime,
                    contentColor = Color.Black,
                    onClick = viewModel::onShowInviteDialog
                ) {
                    Icon(Icons.Default.PersonAdd, contentDescription = "Inviter un membre")
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        if (uiState.isLoading) {
            // While loading, the spinner replaces the whole body, including the tab row, so tabs
            // cannot be changed until loading ends.
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = tgaLime)
            }
        } else {
            // Rows are derived again on every recomposition of this branch and are not remembered.
            // A change to the members, the invitations or selectedTab is reflected on the next
            // frame.
            val rows = filterByTab(
                buildMemberDisplayRows(uiState.members, uiState.invitations),
                uiState.selectedTab
            )
            Column(Modifier.fillMaxSize().padding(innerPadding)) {
                // Picking a tab only informs the view model, and the new selectedTab comes back
                // through uiState to re-filter the rows.
                MemberTabRow(uiState.selectedTab, viewModel::onSelectTab)
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The error and resend messages are placed as leading list items, so they
                    // scroll with the rows. Both can show at the same time.
                    uiState.errorMessage?.let {
                        item { Text(it, color = tgaRedLight) }
                    }
                    uiState.resendMessage?.let {
                        item { Text(it, color = tgaLime) }
                    }
                    // The empty-state text appears whenever the filter leaves no rows, whether the
                    // tab matches nothing or both source lists are empty.
                    if (rows.isEmpty()) {
                        item {
                            Text(
                                "Aucune entrée pour cet onglet",
                                color = tgaGray,
                                modifier = Modifier.padding(vertical = 32.dp)
                            )
                        }
                    } else {
                        // Keys must be unique across the merged member and invitation rows,
                        // because LazyColumn throws on duplicate keys. The same row.id is passed
                        // to remove, resend and revoke. Resend and revoke are both gated by
                        // canInvite, and only the card whose id equals resendingInvitationId shows
                        // a spinner.
                        items(rows, key = { it.id }) { row ->
                            MemberRowCard(
                                row = row,
                                canRemove = uiState.canRemoveMember,
                                canResend = uiState.canInvite,
                                canRevoke = uiState.canInvite,
                                isResending = uiState.resendingInvitationId == row.id,
                                onRemove = { viewModel.onRequestRemoveMember(row.id) },
                                onResend = { viewModel.onResendInvitation(row.id) },
                                onRevoke = { viewModel.onRequestRevokeInvitation(row.id) }
                            )
                        }
                    }
                }
            }
        }
    }

    // The invite dialog is composed outside the Scaffold. It is shown purely from the
    // showInviteDialog flag, and the whole state and view model are passed in.
    if (uiState.showInviteDialog) {
        InviteMemberDialog(
            uiState = uiState,
            viewModel = viewModel
        )
    }

    // Only the presence of the pending id matters here. The confirm callback takes no argument, so
    // the target is whatever id the view model holds.
    uiState.pendingRemoveMemberId?.let {
        ConfirmationDialog(
            title = REMOVE_TITLE,
            message = REMOVE_MESSAGE,
            onConfirm = viewModel::onConfirmRemoveMember,
            onDismiss = viewModel::onDismissRemoveConfirmation
        )
    }
    // This dialog is independent of the removal one. If both pending ids were set, both dialogs
    // would be composed.
    uiState.pendingRevokeInvitationId?.let {
        ConfirmationDialog(
            title = REVOKE_TITLE,
            message = REVOKE_MESSAGE,
            onConfirm = viewModel::onConfirmRevokeInvitation,
            onDismiss = viewModel::onDismissRevokeConfirmation
        )
    }
}

/**
 * The when is exhaustive, so adding a MemberTab entry will not compile until it gets a label here.
 */
private fun MemberTab.label(): String = when (this) {
    MemberTab.ALL -> "Tous"
    MemberTab.ACTIVE -> "Actifs"
    MemberTab.PENDING -> "En attente"
    MemberTab.INACTIVE -> "Inactifs"
}

@Composable
private fun MemberTabRow(tab: MemberTab, onSelect: (MemberTab) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // One chip is shown per enum entry, in declaration order. The selected chip is the one
        // equal to the tab passed in.
        MemberTab.entries.forEach { option ->
            FilterChip(
                selected = tab == option,
                onClick = { onSelect(option) },
                label = { Text(option.label()) },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = tgaLime
                )
            )
        }
    }
}

/**
 * Draws one row as a card. The status decides which icon, which details and which action buttons
 * appear, and the flags passed in decide whether each action is allowed.
 */
@Composable
private fun MemberRowCard(
    row: MemberDisplayRow,
    canRemove: Boolean,
    canResend: Boolean,
    canRevoke: Boolean,
    isResending: Boolean,
    onRemove: () -> Unit,
    onResend: () -> Unit,
    onRevoke: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = tgaSurface)
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Pending rows are invitations. They get a mail icon and never show the email line
            // below, even when email is set.
            if (row.displayStatus == MemberDisplayStatus.PENDING) {
                Icon(Icons.Outlined.MailOutline, contentDescription = null, tint = tgaGray)
                Spacer(Modifier.width(12.dp))
            }
            Column(Modifier.weight(1f)) {
                Text(row.displayName, color = tgaWhite, style = MaterialTheme.typography.titleSmall)
                if (row.displayStatus != MemberDisplayStatus.PENDING) {
                    row.email?.let {
                        Text(it, color = tgaGray, style = MaterialTheme.typography.labelSmall)
                    }
                }
                // For example, roleName "admin" with status ACTIVE gives "Rôle : admin · Actif".
                Text(
                    "$ROLE_PREFIX${row.roleName} · ${row.displayStatus.label()}",
                    color = tgaGray,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // Only active and pending rows get actions. Inactive rows have none, whatever
            // permissions are passed.
            when (row.displayStatus) {
                MemberDisplayStatus.ACTIVE -> {
                    if (canRemove) {
                        IconButton(onClick = onRemove) {
                            Icon(Icons.Default.Delete, contentDescription = "Retirer", tint = tgaRedLight)
                        }
                    }
                }

                MemberDisplayStatus.PENDING -> {
                    // While resending, the spinner takes the place of the resend button, but the
                    // revoke button is still shown if canRevoke is true.
                    if (isResending) {
                        CircularProgressIndicator(
                            modifier = Modifier.padding(8.dp),
                            color = tgaLime
                        )
                    } else if (canResend) {
                        IconButton(onClick = onResend) {
                            Icon(Icons.Default.Refresh, contentDescription = "Renvoyer", tint = tgaLime)
                        }
                    }
                    if (canRevoke) {
                        IconButton(onClick = onRevoke) {
                            Icon(Icons.Default.Delete, contentDescription = "Annuler", tint = tgaRedLight)
                        }
                    }
                }

                MemberDisplayStatus.INACTIVE -> Unit
            }
        }
    }
}

/**
 * These labels are singular, unlike the plural tab labels above. The when is exhaustive over
 * MemberDisplayStatus.
 */
private fun MemberDisplayStatus.label(): String = when (this) {
    MemberDisplayStatus.ACTIVE -> "Actif"
    MemberDisplayStatus.PENDING -> "En attente"
    MemberDisplayStatus.INACTIVE -> "Inactif"
}

@Composable
private fun InviteMemberDialog(
    uiState: MemberManagementUiState,
    viewModel: MemberManagementViewModel
) {
    // Tapping outside the dialog and pressing Annuler both call onDismissInviteDialog. Envoyer is
    // disabled while isSubmitting is true, so taps during a submission do nothing.
    AlertDialog(
        onDismissRequest = viewModel::onDismissInviteDialog,
        confirmButton = {
            Button(
                onClick = viewModel::onSubmitInvite,
                enabled = !uiState.isSubmitting,
                colors = ButtonDefaults.buttonColors(containerColor = tgaLime, contentColor = Color.Black)
            ) { Text("Envoyer") }
        },
        dismissButton = {
            TextButton(onClick = viewModel::onDismissInviteDialog) { Text("Annuler") }
        },
        title = { Text("Inviter un membre", color = tgaWhite) },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The field is controlled: its text always comes from inviteEmail. If the view
                // model does not store what onInviteEmailChanged receives, typing has no visible
                // effect.
                OutlinedTextField(
                    value = uiState.inviteEmail,
                    onValueChange = viewModel::onInviteEmailChanged,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Adresse e-mail") },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = tgaWhite,
                        unfocusedTextColor = tgaWhite,
                        focusedBorderColor = tgaLime,
                        unfocusedBorderColor = tgaGray
                    )
                )
                Spacer(Modifier.height(12.dp))
                Text("Rôle", color = tgaGray, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(4.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // A chip is marked selected by string equality with inviteRole. If inviteRole
                    // is not in INVITABLE_ROLES, no chip looks selected.
                    MemberManagementUiState.INVITABLE_ROLES.forEach { role ->
                        FilterChip(
                            selected = uiState.inviteRole == role,
                            onClick = { viewModel.onInviteRoleChanged(role) },
                            label = { Text(role) },
                            colors = FilterChipDefaults.filterChipColors(selectedContainerColor = tgaLime)
                        )
                    }
                }
                // This is the same errorMessage as in the screen's list, so an error shows both in
                // the dialog and behind it.
                uiState.errorMessage?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, color = tgaRedLight, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    )
}

@Composable
private fun ConfirmationDialog(
    title: String,
    message: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // This dialog is generic and shared by removal and revocation. A back press or outside tap
    // calls onDismiss, the same callback as Fermer.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onConfirm, colors = ButtonDefaults.buttonColors(containerColor = tgaRedLight)) {
                Text("Confirmer")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Fermer") } },
        title = { Text(title, color = tgaWhite) },
        text = { Text(message, color = tgaGray) }
    )
}

/**
 * This prefix is joined with roleName in the card's secondary line.
 */
private const val ROLE_PREFIX = "Rôle : "

/**
 * The removal and revocation texts are used only by the two ConfirmationDialog calls in
 * MemberManagementScreen.
 */
private const val REMOVE_TITLE = "Retirer ce membre ?"
private const val REMOVE_MESSAGE = "Cette action retirera le membre de l'organisation."
private const val REVOKE_TITLE = "Révoquer cette invitation ?"
private const val REVOKE_MESSAGE = "Le lien d'invitation ne pourra plus être utilisé."
