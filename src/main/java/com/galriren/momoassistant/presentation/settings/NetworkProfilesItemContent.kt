/*
 * Renders one row of a lazy profile list from its index: it looks up the profile, marks it as
 * default when its id matches the UI state's default id, and passes remembered callbacks to
 * NetworkProfileCard. Some callbacks call the view model; others write the profile into the shared
 * delete or thresholds MutableState holders.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.galriren.momoassistant.data.local.prefs.TransactionSafetyPrefs
import com.galriren.momoassistant.domain.model.NetworkProfile

class NetworkProfilesItemContent(
    private val items: List<NetworkProfile>,
    private val viewModel: NetworkProfilesViewModel,
    private val uiState: State<NetworkProfilesUiState>,
    private val profileToDelete: MutableState<NetworkProfile?>,
    private val profileForThresholds: MutableState<NetworkProfile?>,
    private val transactionSafetyPrefs: TransactionSafetyPrefs?,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or the list lookup throws.
        val profile = items[index]
        // Reading uiState.value during composition makes this row recompose when the default id
        // changes.
        val isDefault = uiState.value.defaultProfileId == profile.id
        // Keyed on viewModel and profile, so the action object is rebuilt only when one of them
        // changes, not on every recomposition.
        val onSetDefault = remember(viewModel, profile) {
            SetAsDefaultAction(viewModel, profile)
        }
        val onDelete = remember(profile) {
            DeleteProfileAction(profile, profileToDelete)
        }
        val onEdit = remember(viewModel, profile) {
            EditProfileAction(viewModel, profile)
        }
        val onUseForNext = remember(viewModel, profile) {
            { viewModel.onSetAsNextTransactionProfile(profile) }
        }
        // Selecting a profile here only sets shared state; it does not call the view model.
        val onThresholds = remember(profile) {
            { profileForThresholds.value = profile }
        }
        NetworkProfileCard(
            profile = profile,
            isDefault = isDefault,
            onSetDefault = onSetDefault,
            onDelete = onDelete,
            onEdit = onEdit,
            onUseForNext = onUseForNext,
            // Thresholds are only editable when safety prefs are available
            onThresholds = if (transactionSafetyPrefs != null) onThresholds else null,
        )
    }
}
