package com.galriren.momoassistant.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galriren.momoassistant.data.local.prefs.NetworkProfilePrefs
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.WalletCategory
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for Network Profiles management.
 *
 * Provides create, update, delete and enable/disable for network profiles,
 * exposing reactive [uiState] via [combine] + [stateIn].
 *
 * @param repository Data source for network profile persistence.
 */
class NetworkProfilesViewModel(
    private val repository: NetworkProfileRepository,
    private val networkProfilePrefs: NetworkProfilePrefs,
) : ViewModel() {

    /**
     * First is the profile being edited (null means add mode); second is whether the form is
     * shown. It starts hidden, in add mode.
     */
    private val formState = MutableStateFlow<Pair<NetworkProfile?, Boolean>>(null to false)

    /** Trigger counter — incremented whenever [NetworkProfilePrefs] is written so
     * [uiState] re-runs and picks up the new [NetworkProfilePrefs.lastUsedProfileId]. */
    private val defaultProfileTrigger = MutableStateFlow(0)

    /**
     * Reactive UI state combining the live profiles list, the current
     * add/edit form slot, the "use next" default pointer, and a refresh trigger.
     */
    val uiState: StateFlow<NetworkProfilesUiState> = combine(
        repository.getAll(),
        formState,
        defaultProfileTrigger,
    ) { profiles, (editing, showForm), _ ->
        NetworkProfilesUiState(
            profiles = profiles,
            isLoading = false,
            editingProfile = editing,
            showForm = showForm,
            defaultProfileId = networkProfilePrefs.getLastUsedProfileId(),
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), NetworkProfilesUiState())

    fun onAddClick() {
        formState.value = null to true
    }

    fun onEditClick(profile: NetworkProfile) {
        formState.value = profile to true
    }

    fun onDismissForm() {
        formState.value = null to false
    }

    /**
     * Saves a profile — inserts a new one if no profile is being edited,
     * otherwise updates the existing profile.
     */
    fun onSave(
        name: String,
        country: Country,
        operatorLabel: String,
        baseCode: String,
        walletCategory: WalletCategory,
    ) {
        // The profile is read before launching, so the choice between insert and update is fixed
        // when save is called, even if the form state changes before the coroutine runs.
        val editing = formState.value.first
        viewModelScope.launch {
            if (editing == null) {
                repository.insert(
                    NetworkProfile(
                        name = name,
                        country = country,
                        operatorLabel = operatorLabel,
                        baseCode = baseCode,
                        isDefault = false,
                        isEnabled = true,
                        createdAt = System.currentTimeMillis(),
                        providerCode = deriveProviderCode(country, operatorLabel),
                        walletCategory = walletCategory,
                    )
                )
            } else {
                // An unrecognised country and operator pair keeps the stored code rather than
                // clearing it. New profiles get null instead.
                val derived = deriveProviderCode(country, operatorLabel) ?: editing.providerCode
                // copy keeps the edited profile's id, isDefault, isEnabled and createdAt.
                repository.update(
                    editing.copy(
                        name = name,
                        country = country,
                        operatorLabel = operatorLabel,
                        baseCode = baseCode,
                        providerCode = derived,
                        walletCategory = walletCategory,
                    )
                )
            }
            // The form closes only after the write returns. If the write throws, this line is not
            // reached.
            formState.value = null to false
        }
    }

    /** Deletes the given profile. */
    fun onDelete(profile: NetworkProfile) {
        viewModelScope.launch {
            repository.delete(profile)
        }
    }

    /** Toggles the enabled/disabled state of a profile. */
    fun onToggleEnabled(profile: NetworkProfile) {
        viewModelScope.launch {
            repository.update(profile.copy(isEnabled = !profile.isEnabled))
        }
    }

    /**
     * Marks [profile] as the default for the next transaction by writing
     * its ID to [NetworkProfilePrefs.lastUsedProfileId].
     * No repository write is performed.
     */
    fun onSetAsNextTransactionProfile(profile: NetworkProfile) {
        networkProfilePrefs.setLastUsedProfileId(profile.id)
        // The preference is not a flow, so the combine would not re-run on this write. Bumping the
        // counter makes it re-read lastUsedProfileId.
        defaultProfileTrigger.value++
    }
}
