/*
 * Builds the contacts screen state by merging the stored contact list with per-phone transaction
 * counters and several user-controlled flows. Each contact gets its live counters laid over it.
 * The list is then narrowed by an optional fixed type set and a country/operator context given at
 * construction, and after that by the chosen filter chip and the search text. It is finally
 * ordered either for the picker or by the chosen sort. Screen events change the private flows or
 * launch repository writes, and any emission from a source recomputes the whole pipeline through
 * the top-level list extensions.
 */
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
 * The filter parameters and picker mode are fixed for the life of the instance. Only search, chip
 * filter, sort, error, sheet visibility and the show-all override change afterwards.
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
    /**
     * ShowAllContacts sets this to true and nothing in this class sets it back, so the
     * country/operator context stays bypassed for the rest of this instance.
     */
    private val _showAllOverride  = MutableStateFlow(false)
    /**
     * Keyed by phone number. It stays empty until the init load finishes, so contacts first show
     * their stored counters.
     */
    private val _recipientStats   = MutableStateFlow<Map<String, RecipientStats>>(emptyMap())

    init {
        viewModelScope.launch {
            // Stats are loaded once here and never reloaded by this class. If two stats share a
            // phone number, associateBy keeps the last one.
            _recipientStats.value = transactionRepository.getAllRecipientStats().associateBy { it.phoneNumber }
        }
    }

    /**
     * The array form of combine is used because there are eight sources, so values arrive in
     * argument order and each index below must match that order. Nothing is emitted until every
     * source has produced a value, and until then the isLoading initial state is shown. Upstream
     * collection stops five seconds after the last subscriber leaves.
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

        // Type restriction runs before the context filter, so the no-match check below compares
        // against contacts the screen could show at all.
        val typeFiltered = liveContacts.applyTypeRestriction(filterContactTypes)

        // The country/operator filter only yields "no matches" when it hid contacts that exist.
        val (displayed, noMatches) = if (!showAllOverride) {
            val filtered = typeFiltered.applyContextFilter(filterCountry, filterOperator)
            // For example, three client contacts that are all in another country give an empty
            // filtered list and a non-empty typeFiltered, so noMatches is true. With no contacts
            // at all, noMatches stays false. A null filterCountry never reports no matches.
            val empty = filterCountry != null && filtered.isEmpty() && typeFiltered.isNotEmpty()
            filtered to empty
        } else {
            typeFiltered to false
        }

        val filtered = displayed.applyFilter(activeFilter).applySearch(searchQuery)
        // Picker mode ignores activeSort, although activeSort is still reported in the state.
        val displayContacts = if (isPickerMode) filtered.sortedForPicker() else filtered.applySort(activeSort)
        ContactsUiState(
            contacts          = displayContacts,
            isLoading         = false,
            searchQuery       = searchQuery,
            activeFilter      = activeFilter,
            activeSort        = activeSort,
            error             = error,
            showAddSheet      = showAddSheet,
            filterCountry     = filterCountry,
            filterOperator    = filterOperator,
            filterContactTypes = filterContactTypes,
            showingAllContacts = showAllOverride,
            noCompatibleContactsFound = noMatches,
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
     * Value events write their flow directly, which re-triggers uiState. Contact edits run as
     * coroutines whose effects show only when repository.getAll() emits again.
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
            ContactsUiEvent.ShowAllContacts       -> _showAllOverride.value = true
        }
    }

    private fun addContact(contact: Contact) {
        viewModelScope.launch {
            // The add sheet closes only on Success. On a duplicate or an error it stays open, and
            // the message stays in error until ClearError.
            when (val result = repository.insert(contact)) {
                is ContactInsertResult.Success        -> _showAddSheet.value = false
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

/** Apply the live transaction counters to a contact. */
private fun Contact.withLiveStats(stats: Map<String, RecipientStats>): Contact {
    // Contacts with no recorded transactions keep their stored transactionCount and
    // lastTransactionAt.
    val s = stats[phone] ?: return this
    return copy(transactionCount = s.useCount, lastTransactionAt = s.lastUsedAt)
}

/** Restrict a list to a given Mobile Money context. A null [country] disables the filter. */
private fun List<Contact>.applyContextFilter(
    country: Country?,
    operator: Operator?
): List<Contact> {
    // When a country is given, a null operator matches any operator in that country. An operator
    // given without a country is ignored.
    if (country == null) return this
    return filter { c ->
        c.country == country && (operator == null || c.operator == operator)
    }
}

/** Restrict a list to specific contact types. A null set disables the filter. */
fun List<Contact>.applyTypeRestriction(allowedTypes: Set<ContactType>?): List<Contact> {
    if (allowedTypes == null) return this
    return filter { it.type in allowedTypes }
}

/**
 * Order contacts for the picker: favorites first, then most-used, then A-Z.
 */
private fun List<Contact>.sortedForPicker(): List<Contact> =
    sortedWith(
        compareByDescending<Contact> { it.isFavorite }
            .thenByDescending { it.transactionCount }
            .thenBy { it.name.lowercase() }
    )

/**
 * Type chips compare against the contact type and operator chips against the operator. ALL returns
 * the list unchanged.
 */
private fun List<Contact>.applyFilter(filter: ContactFilter): List<Contact> =
    when (filter) {
        ContactFilter.ALL        -> this
        ContactFilter.FAVORITES  -> filter { it.isFavorite }
        ContactFilter.CLIENT     -> filter { it.type == ContactType.CLIENT }
        ContactFilter.AGENT      -> filter { it.type == ContactType.AGENT }
        ContactFilter.MERCHANT   -> filter { it.type == ContactType.MERCHANT }
        ContactFilter.MTN        -> filter { it.operator == Operator.MTN }
        ContactFilter.MOOV       -> filter { it.operator == Operator.MOOV }
        ContactFilter.TELECEL    -> filter { it.operator == Operator.TELECEL }
        ContactFilter.CELTIS     -> filter { it.operator == Operator.CELTIS }
    }

/** Case-insensitive match on the name, plain match on the phone number. */
private fun List<Contact>.applySearch(query: String): List<Contact> {
    if (query.isBlank()) return this
    // The phone check uses the same trimmed, lowercased query, so "  97 " matches a phone
    // containing "97".
    val q = query.trim().lowercase()
    return filter { c ->
        c.name.lowercase().contains(q) || c.phone.contains(q)
    }
}

private fun List<Contact>.applySort(sort: ContactSort): List<Contact> =
    when (sort) {
        // sortedByDescending is stable, so contacts with equal counts keep the order produced by
        // the earlier steps.
        ContactSort.MOST_USED   -> sortedByDescending { it.transactionCount }
        // Contacts without a transaction fall back to createdAt, so a contact created after
        // another contact's last transaction ranks above it.
        ContactSort.RECENT      -> sortedByDescending { it.lastTransactionAt ?: it.createdAt }
        ContactSort.ALPHABETICAL -> sortedBy { it.name.lowercase() }
    }
