package com.galriren.momoassistant.presentation.security.pinsetup

import com.galriren.momoassistant.domain.model.ActiveWalletProfile

/**
 * UI state for the PIN setup screen.
 *
 * Holds the active wallet profiles, the selected profile, and the
 * per-profile PIN entries keyed by profile id. [pin] and [confirmPin]
 * read the entry of the selected profile.
 */
data class PinSetupUiState(
    val profiles: List<ActiveWalletProfile> = emptyList(),
    val selectedProfileId: Long? = null,
    val entriesByProfile: Map<Long, PinEntry> = emptyMap(),
    val isLoading: Boolean = false,
    val error: PinSetupError? = null,
    val isSuccess: Boolean = false
) {
    /**
     * Null when no profile is selected, or when the selected id is no longer in profiles.
     */
    val selectedProfile: ActiveWalletProfile?
        get() = profiles.firstOrNull { it.id == selectedProfileId }

    /**
     * Empty when no profile is selected or it has no entry yet, so the length check sees 0.
     */
    val pin: String
        get() = selectedProfileId?.let { entriesByProfile[it] }?.pin ?: ""

    val confirmPin: String
        get() = selectedProfileId?.let { entriesByProfile[it] }?.confirmPin ?: ""

}
