package com.galriren.momoassistant.presentation.contacts

import com.galriren.momoassistant.domain.model.Contact

/** Actions de l'écran des contacts, traitées par [ContactsViewModel.onEvent]. */
sealed interface ContactsUiEvent {
    data class SearchQueryChanged(val query: String) : ContactsUiEvent
    data class FilterChanged(val filter: ContactFilter) : ContactsUiEvent
    data class SortChanged(val sort: ContactSort) : ContactsUiEvent
    data class AddContact(val contact: Contact) : ContactsUiEvent
    data class UpdateContact(val contact: Contact) : ContactsUiEvent
    data class DeleteContact(val contact: Contact) : ContactsUiEvent
    data class ToggleFavorite(val contactId: Long) : ContactsUiEvent
    data object OpenAddSheet : ContactsUiEvent
    data object DismissAddSheet : ContactsUiEvent
    data object ClearError : ContactsUiEvent
    data object ShowAllContacts : ContactsUiEvent
}
