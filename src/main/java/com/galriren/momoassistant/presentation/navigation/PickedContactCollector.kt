/*
 * When a picked contact id is present, looks that contact up among the repository's contacts and
 * sends it to the transaction form view model as a ContactSelected event. It then clears the
 * "picked_contact_id" key in the back stack entry's saved state.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry

import com.galriren.momoassistant.domain.model.Contact
import com.galriren.momoassistant.domain.repository.ContactRepository
import com.galriren.momoassistant.presentation.transaction.TransactionFormUiEvent
import com.galriren.momoassistant.presentation.transaction.TransactionFormViewModel

import kotlinx.coroutines.flow.first

@Composable
private fun PickedContactCollector(
    contactRepository: ContactRepository,
    backStackEntry: NavBackStackEntry,
    pickedContactId: State<Long?>,
    viewModel: TransactionFormViewModel
) {
    // Keyed on both the entry and the id value, so each new id restarts the lookup.
    LaunchedEffect(backStackEntry, pickedContactId.value) {
        val contactId = pickedContactId.value ?: return@LaunchedEffect
        // Reads only the first emission of the full contact list and matches on id.
        val contact: Contact? = contactRepository
            .getAll()
            .first()
            .firstOrNull { it.id == contactId }
        // With no matching contact no event is sent, but the saved id is still cleared below.
        contact?.let { viewModel.onEvent(TransactionFormUiEvent.ContactSelected(it)) }
        // Consume the picked id so it is not applied again
        backStackEntry.savedStateHandle["picked_contact_id"] = null
    }
}
