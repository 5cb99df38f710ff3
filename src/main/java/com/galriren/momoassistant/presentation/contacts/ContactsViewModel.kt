package com.galriren.momoassistant.presentation.contacts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.data.local.dao.RecipientStats
import com.galriren.momoassistant.domain.model.Contact
import com.galriren.momoassistant.domain.model.ContactInsertResult
import com.galriren.momoassistant.domain.model.ContactType
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.domain.repository.ContactRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Builds the contacts list screen state; the constructor filters are fixed for the life of this
 * instance, and picker mode replaces the user's sort.
 */
class ContactsViewModel(
    private val repository: ContactRepository,
    private val transactionRepository: TransactionRepository,
    private val filterCountry: Country? = null,
    private val filterOperator: Operator? = null,
    private val filterContactTypes: Set<ContactType>? = null,
    private val isPickerMode: Boolean = false,
) : ViewModel() {

    private val _searchQuery      = MutableStateFlow("")
    private val _activeFilter     = MutableStateFlow(ContactFilter.ALL)
    private val _activeSort       = MutableStateFlow(ContactSort.RECENT)
    private val _error            = MutableStateFlow<String?>(null)
    private val _showAddSheet     = MutableStateFlow(false)
    private val _showAllOverride  = MutableStateFlow(false)
    private val _recipientStats   = MutableStateFlow<Map<String, RecipientStats>>(emptyMap())

    init {
        viewModelScope.launch {
            // Stats are loaded once here and not refreshed; until this finishes the map is empty
            // and contacts show without live stats. associateBy keeps the last entry when a phone
            // number repeats.
            _recipientStats.value = transactionRepository.getAllRecipientStats().associateBy { it.phoneNumber }
        }
    }

    /**
     * With eight flows, combine hands over an untyped array, so each index below must match the
     * argument order here.
     */
    val uiState: StateFlow<ContactsUiState> = combine(
        repository.getAll(),
        _searchQuery,
        _activeFilter,
        _activeSort,
        _error,
        _showAddSheet,
        _showAllOverride,
        _recipientStats,
    ) { values ->
        @Suppress("UNCHECKED_CAST")
        val allContacts      = values[0] as List<Contact>
        val searchQuery      = values[1] as String
        val activeFilter     = values[2] as ContactFilter
        val activeSort       = values[3] as ContactSort
        val error            = values[4] as String?
        val showAddSheet     = values[5] as Boolean
        val showAllOverride  = values[6] as Boolean
        @Suppress("UNCHECKED_CAST")
        val statsByPhone     = values[7] as Map<String, RecipientStats>

        val liveContacts = allContacts
            .map { contact -> contact.withLiveStats(statsByPhone) }

        val typeFiltered = applyTypeRestriction(liveContacts, filterContactTypes)

        // The country/operator filter only yields "no matches" when it hid contacts that exist.
        val (displayed, noMatches) = if (!showAllOverride) {
            val filtered = applyContextFilter(typeFiltered, filterCountry, filterOperator)
            // Only a country filter can raise the notice; an operator filter alone never does. An
            // empty list after the type restriction does not count.
            val empty = filterCountry != null && filtered.isEmpty() && typeFiltered.isNotEmpty()
            filtered to empty
        } else {
            typeFiltered to false
        }

        // Search runs after the no-matches check, so an empty search result never raises the
        // country notice.
        val filtered = applySearch(applyFilter(displayed, activeFilter), searchQuery)
        // In picker mode activeSort is kept in the state but not applied.
        val displayContacts = if (isPickerMode) sortedForPicker(filtered) else applySort(filtered, activeSort)
        // Any emission means data has arrived, so loading is cleared here; only the initial value
        // has isLoading true.
        ContactsUiState(
            contacts          = displayContacts,
            isLoading         = false,
            searchQuery       = searchQuery,
            activeFilter      = activeFilter,
            activeSort        = activeSort,
            errorMessage      = error,
            showAddSheet      = showAddSheet,
            filterCountry     = filterCountry,
            filterOperator    = filterOperator,
            filterContactTypes = filterContactTypes,
            showingAllContacts = showAllOverride,
            noCountryMatches  = noMatches,
        )
    }.stateIn(
        scope        = viewModelScope,
        started      = SharingStarted.WhileSubscribed(5_000),
        initialValue = ContactsUiState(
            isLoading          = true,
            filterCountry      = filterCountry,
            filterOperator     = filterOperator,
            filterContactTypes = filterContactTypes,
        ),
    )

    /**
     * Results of update, delete and favorite toggles are ignored; only an insert can set an error.
     */
    fun onEvent(event: ContactsUiEvent) {
        when (event) {
            is ContactsUiEvent.SearchQueryChanged -> _searchQuery.value = event.query
            is ContactsUiEvent.FilterChanged      -> _activeFilter.value = event.filter
            is ContactsUiEvent.SortChanged        -> _activeSort.value = event.sort
            is ContactsUiEvent.AddContact         -> addContact(event.contact)
            is ContactsUiEvent.UpdateContact      -> updateContact(event.contact)
            is ContactsUiEvent.DeleteContact      -> deleteContact(event.contact)
            is ContactsUiEvent.ToggleFavorite     -> toggleFavorite(event.contactId)
            ContactsUiEvent.OpenAddSheet          -> _showAddSheet.value = true
            ContactsUiEvent.DismissAddSheet       -> _showAddSheet.value = false
            ContactsUiEvent.ClearError            -> _error.value = null
            // No event resets this, so once shown, all contacts stay visible for this instance.
            ContactsUiEvent.ShowAllContacts       -> _showAllOverride.value = true
        }
    }

    private fun addContact(contact: Contact) {
        viewModelScope.launch {
            when (val result = repository.insert(contact)) {
                is ContactInsertResult.Success        -> _showAddSheet.value = false
                // A duplicate phone leaves the add sheet open so the user can correct it.
                ContactInsertResult.DuplicatePhone    -> _error.value =
                    "Ce numéro existe déjà."
                is ContactInsertResult.Error          -> _error.value = result.cause
            }
        }
    }

    private fun updateContact(contact: Contact) {
        viewModelScope.launch { repository.update(contact) }
    }

    private fun deleteContact(contact: Contact) {
        viewModelScope.launch { repository.delete(contact) }
    }

    private fun toggleFavorite(contactId: Long) {
        viewModelScope.launch { repository.toggleFavorite(contactId) }
    }
}
