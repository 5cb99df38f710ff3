package com.galriren.momoassistant.presentation.contacts

import com.galriren.momoassistant.domain.model.Contact
import com.galriren.momoassistant.domain.model.ContactType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Operator

/** État de l'écran des contacts (liste et sélecteur), produit par [ContactsViewModel]. */
data class ContactsUiState(
    val contacts: List<Contact> = emptyList(),
    val isLoading: Boolean = false,
    val searchQuery: String = "",
    val activeFilter: ContactFilter = ContactFilter.ALL,
    val activeSort: ContactSort = ContactSort.RECENT,
    val error: String? = null,
    val showAddSheet: Boolean = false,
    val filterCountry: Country? = null,
    val filterOperator: Operator? = null,
    val filterContactTypes: Set<ContactType>? = null,
    val showingAllContacts: Boolean = false,
    /** Le filtre pays/réseau du sélecteur a masqué tous les contacts existants. */
    val noCompatibleContactsFound: Boolean = false,
)
