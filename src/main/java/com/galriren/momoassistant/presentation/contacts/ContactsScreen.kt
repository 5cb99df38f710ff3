/*
 * Renders the contacts list in two modes: a tab with search, a filter menu and chips, and a picker
 * mode, switched on by a non-null onPick, where tapping a contact hands it back instead of opening
 * it for editing. All list data comes from ContactsViewModel's uiState, and every user action goes
 * back as a ContactsUiEvent through onEvent. The screen itself only tracks which contact is being
 * edited and which one awaits delete confirmation. Adding and editing share one bottom sheet
 * opened by OpenAddSheet, with contactToEdit choosing the mode. A swipe starts a deletion, which
 * always passes through a confirmation dialog before DeleteContact is sent.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.galriren.momoassistant.presentation.contacts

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaDark
import com.galriren.momoassistant.core.theme.TgaLime
import com.galriren.momoassistant.core.theme.TgaRedLight
import com.galriren.momoassistant.core.theme.TgaWhite
import com.galriren.momoassistant.domain.model.Contact
import com.galriren.momoassistant.presentation.contacts.components.AddContactBottomSheet
import com.galriren.momoassistant.presentation.contacts.components.ContactCard
import com.galriren.momoassistant.presentation.contacts.components.ContactFilterChips
import com.galriren.momoassistant.presentation.contacts.components.ContactSearchBar
import com.galriren.momoassistant.presentation.contacts.components.DeleteContactDialog
import com.galriren.momoassistant.presentation.contacts.components.EmptyContactsView
import com.galriren.momoassistant.presentation.i18n.contactPickerTitle
import com.galriren.momoassistant.presentation.i18n.emptyStateAddLabel
import com.galriren.momoassistant.presentation.i18n.emptyStateSubtitle
import com.galriren.momoassistant.presentation.i18n.emptyStateTitle

/**
 * onBack decides whether the header shows a back arrow. onPick turns on picker mode: it hides the
 * filter menu, splits favorites into their own section and makes a card tap select the contact.
 */
@Composable
fun ContactsScreen(
    model          : ContactsViewModel = viewModel(),
    onPick         : ((Contact) -> Unit)? = null,  // modo picker
    onBack         : (() -> Unit)? = null, // si null (tab), no hay flecha de back
) {
    val state            by model.uiState.collectAsState()
    // When the sheet is open, null means add mode and a contact means edit mode. Every path that
    // opens the sheet sets this first.
    var contactToEdit    by remember { mutableStateOf<Contact?>(null) }
    // While this is non-null the delete confirmation dialog is shown. A swipe sets it, and
    // confirming or dismissing clears it.
    var contactToDelete  by remember { mutableStateOf<Contact?>(null) }
    val snackbarState    = remember { SnackbarHostState() }

    // The effect is keyed on the error value, so a new message restarts it. showSnackbar suspends
    // until the snackbar is dismissed or its short duration ends, and only then is ClearError
    // sent. Clearing first would turn the key null and cancel the snackbar while it is showing.
    // Clearing afterwards also lets the same message show again later, because an unchanged key
    // would not restart the effect.
    LaunchedEffect(state.error) {
        state.error?.let { error ->
            snackbarState.showSnackbar(error, duration = SnackbarDuration.Short)
            model.onEvent(ContactsUiEvent.ClearError)
        }
    }

    // The floating button resets contactToEdit before opening the sheet, so a leftover edit target
    // cannot put the sheet into edit mode.
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarState) },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { contactToEdit = null; model.onEvent(ContactsUiEvent.OpenAddSheet) },
                containerColor = TgaLime,
                contentColor   = TgaDark,
                content        = ContactsAddIcon.content as @Composable () -> Unit,
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(MaterialTheme.colorScheme.background),
        ) {

            // ── Header ────────────────────────────────────────────────────
            val pickerLabel = state.filterContactTypes?.singleOrNull()?.let { it.contactPickerTitle() }
            // pickerLabel is non-null only when filterContactTypes holds exactly one type.
            // singleOrNull returns null for an empty list or for two or more types, and
            // ContactsHeader then falls back to the default title.
            ContactsHeader(onBack = onBack, pickerLabel = pickerLabel)

            // ── Search + filtros ──────────────────────────────────────────
            Row(
                modifier          = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The query lives in the view model, and each change is sent as
                // SearchQueryChanged. The field shows it back through state.searchQuery.
                ContactSearchBar(
                    query         = state.searchQuery,
                    onQueryChange = { model.onEvent(ContactsUiEvent.SearchQueryChanged(it)) },
                    modifier      = Modifier.weight(1f),
                )
                // En modo picker no se muestran filtros — solo busqueda
                if (onPick == null) {
                    // This is remembered inside the if, so the open flag is dropped whenever
                    // picker mode removes the menu. It is passed as a MutableState so
                    // FilterMenuContent can close the menu after a choice.
                    val menuExpanded = remember { mutableStateOf(false) }
                    // The Box anchors the DropdownMenu to the sort icon button.
                    Box(contentAlignment = Alignment.TopStart) {
                        IconButton(onClick = { menuExpanded.value = true }, content = ContactsSortIcon.content as @Composable () -> Unit)
                        DropdownMenu(
                            expanded         = menuExpanded.value,
                            onDismissRequest = { menuExpanded.value = false },
                        ) { FilterMenuContent(model = model, menuExpanded = menuExpanded) }
                    }
                }
            }

            // ── Chips de filtro activo ────────────────────────────────────
            ContactFilterChips(
                activeFilter = state.activeFilter,
                onSelect     = { model.onEvent(ContactsUiEvent.FilterChanged(it)) },
            )
            Spacer(Modifier.height(8.dp))

            // ── Lista / vacío / loading ───────────────────────────────────
            when {
                // The branches are checked in order, so loading wins over everything. For example,
                // isLoading true with an empty contacts list shows the spinner, not the empty
                // view. A compatibility miss likewise takes priority over the generic empty state.
                state.isLoading -> Box(
                    modifier          = Modifier.fillMaxSize(),
                    contentAlignment  = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color    = TgaLime,
                    )
                }

                // The button only sends ShowAllContacts; what the list then holds depends on the
                // view model.
                state.noCompatibleContactsFound -> NoCompatibleContactsView { model.onEvent(ContactsUiEvent.ShowAllContacts) }

                state.contacts.isEmpty() -> {
                    // The same single-type rule as the header applies. With no type or several
                    // types, every text passed to EmptyContactsView is null.
                    val pickerType = state.filterContactTypes?.singleOrNull()
                    EmptyContactsView(
                        title    = pickerType?.let { it.emptyStateTitle() },
                        subtitle = pickerType?.let { it.emptyStateSubtitle() },
                        addLabel = pickerType?.let { it.emptyStateAddLabel() },
                        onAddClick = { contactToEdit = null; model.onEvent(ContactsUiEvent.OpenAddSheet) },
                    )
                }

                else -> ContactList(
                    contacts        = state.contacts,
                    showFavSections = onPick != null,
                    onFavoriteToggle = { model.onEvent(ContactsUiEvent.ToggleFavorite(it)) },
                    onEdit          = { contact ->
                        if (onPick != null) {
                            // In picker mode a tap only calls onPick. This screen does not
                            // navigate away by itself.
                            onPick(contact)   // tocar = seleccionar en modo picker
                        } else {
                            // The edit target is set before OpenAddSheet so the sheet opens
                            // already filled with this contact.
                            contactToEdit = contact
                            model.onEvent(ContactsUiEvent.OpenAddSheet)
                        }
                    },
                    onDelete        = { contactToDelete = it },
                )
            }
        }
    }

    // ── Bottom Sheet para agregar o editar contacto ───────────────────
    if (state.showAddSheet) {
        // When the key changes, the sheet's remembered state is discarded and the sheet is
        // rebuilt. Add mode uses -1L. For example, moving from editing id 7 to a new contact
        // changes the key from 7 to -1, so the fields do not keep stale values.
        key(contactToEdit?.id ?: -1L) {
            AddContactBottomSheet(
                contact       = contactToEdit,
                onSave        = { contact ->
                    if (contactToEdit != null) {
                        // On edit, the update is sent first, then the sheet is closed, and finally
                        // the local edit target is reset so the next opening defaults to add mode.
                        model.onEvent(ContactsUiEvent.UpdateContact(contact))
                        model.onEvent(ContactsUiEvent.DismissAddSheet)
                        contactToEdit = null
                    } else {
                        // The add path sends only AddContact and no DismissAddSheet. contactToEdit
                        // is already null in this branch, so there is nothing to reset.
                        model.onEvent(ContactsUiEvent.AddContact(contact))
                    }
                },
                onDismiss     = { contactToEdit = null; model.onEvent(ContactsUiEvent.DismissAddSheet) },
            )
        }
    }

    // ── Diálogo de confirmación para eliminar ─────────────────────────
    contactToDelete?.let { contact ->
        DeleteContactDialog(
            contactName = contact.name,
            onConfirm   = {
                model.onEvent(ContactsUiEvent.DeleteContact(contact))
                contactToDelete = null
            },
            onDismiss = { contactToDelete = null },
        )
    }
}

// ─── Sub-composables privados ─────────────────────────────────────────────────

@Composable
private fun NoCompatibleContactsView(onShowAll: () -> Unit) {
    // Shown when filtering finds no compatible contacts. It offers a single button that calls
    // onShowAll.
    Box(
        modifier         = Modifier.fillMaxSize().padding(32.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text  = stringResource(R.string.contacts_no_compatible_found),
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = onShowAll,
                colors  = ButtonDefaults.buttonColors(containerColor = TgaLime),
                content = ContactsShowAllLabel.content,
            )
        }
    }
}

@Composable
private fun ContactsHeader(onBack: (() -> Unit)? = null, pickerLabel: String? = null) {
    // In picker mode with exactly one contact type, the type-specific label replaces the default
    // title.
    val title = pickerLabel ?: stringResource(R.string.contacts_title)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 20.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // A back arrow is shown only when a callback is given. Without one, as in a tab, the title
        // stands alone at the same size and weight.
        if (onBack != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = ContactsBackIcon.content as @Composable () -> Unit)
                Text(
                    text       = title,
                    color      = TgaWhite,
                    fontWeight = FontWeight.Bold,
                    style      = MaterialTheme.typography.headlineLarge,
                    modifier   = Modifier.padding(start = 4.dp),
                )
            }
        } else {
            Text(
                text       = title,
                color      = TgaWhite,
                fontWeight = FontWeight.Bold,
                style      = MaterialTheme.typography.headlineLarge,
            )
        }
    }
}

/**
 * The contacts are shown in the order given. The favorites split only happens when showFavSections
 * is true, which is picker mode.
 */
@Composable
private fun ContactList(
    contacts         : List<Contact>,
    showFavSections  : Boolean,
    onFavoriteToggle : (Long) -> Unit,
    onEdit           : (Contact) -> Unit,
    onDelete         : (Contact) -> Unit,
) {
    // Example: contacts [A favorite, B, C favorite] with sections on gives favorites [A, C] and
    // others [B]. With sections off, favorites is empty and others is the whole list in its
    // original order.
    val favorites = if (showFavSections) contacts.filter { it.isFavorite }  else emptyList()
    val others    = if (showFavSections) contacts.filter { !it.isFavorite } else contacts
    LazyColumn(
        modifier            = Modifier.fillMaxSize(),
        contentPadding      = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Both section headers appear only when at least one favorite exists. Otherwise the list
        // is flat, with no headers.
        if (favorites.isNotEmpty()) {
            item(key = "favorites_label", content = ContactsFavoritesHeader.content)
            // LazyColumn needs unique keys. Each contact lands in only one of the two lists, so an
            // id repeats only if the input list itself repeats it. The string header keys cannot
            // equal the Long ids.
            items(favorites, key = { it.id }) { contact ->
                ContactListRow(contact, onFavoriteToggle, onEdit, onDelete)
            }
            item(key = "all_label", content = ContactsAllContactsHeader.content)
        }
        items(others, key = { it.id }) { contact ->
            ContactListRow(contact, onFavoriteToggle, onEdit, onDelete)
        }
    }
}

// ─── Swipe-to-delete ──────────────────────────────────────────────────────────

@Composable
private fun ContactListRow(
    contact          : Contact,
    onFavoriteToggle : (Long) -> Unit,
    onEdit           : (Contact) -> Unit,
    onDelete         : (Contact) -> Unit,
) {
    // The swipe state keeps the confirmValueChange lambda it was created with. Reading through
    // rememberUpdatedState makes a later swipe report the latest contact for this row, not the one
    // captured at first composition.
    val currentContact by rememberUpdatedState(contact)
    // confirmValueChange always returns false, so the row springs back after the swipe. A
    // StartToEnd swipe only raises the confirmation dialog through onDelete, and the actual
    // removal happens when the dialog is confirmed.
    val dismissState = rememberSwipeToDismissBoxState(
        confirmValueChange = { value ->
            if (value == SwipeToDismissBoxValue.StartToEnd) {
                onDelete(currentContact)
            }
            false // siempre volvemos a posición original; el diálogo manejará la eliminación efectiva
        },
    )
    // End-to-start dismissal is disabled, so only a left-to-right swipe reveals the background.
    // This matches the delete icon placed at the start edge.
    SwipeToDismissBox(
        state                    = dismissState,
        backgroundContent        = { SwipeDeleteBackground() },
        enableDismissFromEndToStart = false,
        content                  = { ContactCard(contact, onFavoriteToggle, onEdit) },
    )
}

/**
 * This is the red background revealed under a row during a swipe. It is internal, so other files
 * in the module can reuse it.
 */
@Composable
internal fun SwipeDeleteBackground() {
    // The background is applied before the padding, so the tint and the 12dp rounded shape fill
    // the whole row while the padding only moves the icon inward from the start edge.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                color  = TgaRedLight.copy(0.10f),
                shape  = androidx.compose.foundation.shape.RoundedCornerShape(12.dp),
            )
            .padding(start = 20.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The icon uses the full TgaRedLight color, while the background uses the same color at
        // 10% alpha. Its contentDescription comes from the delete string resource.
        Icon(
            Icons.Outlined.Delete,
            contentDescription = stringResource(R.string.contacts_delete),
            tint               = TgaRedLight,
        )
    }
}
