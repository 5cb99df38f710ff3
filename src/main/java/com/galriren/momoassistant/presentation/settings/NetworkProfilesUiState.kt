package com.galriren.momoassistant.presentation.settings

import com.galriren.momoassistant.domain.model.NetworkProfile

/**
 * Immutable state for the network profiles management screen.
 *
 * [editingProfile] is null when the form is in "add new" mode,
 * or non-null when the user is editing an existing profile.
 * [showForm] controls whether the add/edit form is visible.
 *
 * @param defaultProfileId  ID of the profile currently pre-selected as the
 *   default for the next transaction.
 *   Read from [NetworkProfilePrefs.lastUsedProfileId] on every state update.
 */
data class NetworkProfilesUiState(
    val profiles: List<NetworkProfile> = emptyList(),
    val isLoading: Boolean = true,
    val editingProfile: NetworkProfile? = null,
    val showForm: Boolean = false,
    val errorMessage: String? = null,
    val defaultProfileId: Long? = null,
)
