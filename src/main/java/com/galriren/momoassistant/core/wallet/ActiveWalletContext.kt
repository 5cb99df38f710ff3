package com.galriren.momoassistant.core.wallet

import com.galriren.momoassistant.data.local.prefs.ActiveWalletFocusStore
import com.galriren.momoassistant.domain.model.ActiveWalletProfile
import com.galriren.momoassistant.domain.repository.ActiveWalletProfileRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * The currently focused wallet. Observes
 * [ActiveWalletProfileRepository.observeAll] and selects the profile whose id
 * matches the persisted last-focused id, falling back to the first profile
 * (or null when there are none).
 */
class ActiveWalletContext(
    private val activeWalletProfileRepository: ActiveWalletProfileRepository,
    private val prefs: ActiveWalletFocusStore,
    scope: CoroutineScope,
) {
    // Updated by setFocused so the combine below recomputes when the focus changes.
    private val focusedIdTrigger = MutableStateFlow(prefs.lastFocusedProfileId)

    /**
     * Starts eagerly with null, so collectors see null until the repository first emits. A focused
     * id that matches no profile, for example after deletion, falls back to the first profile.
     */
    val current: StateFlow<ActiveWalletProfile?> = combine(
        activeWalletProfileRepository.observeAll(),
        focusedIdTrigger,
    ) { list, focusedId ->
        // The first entry is the fallback; the focused-id match overrides it when set.
        list.firstOrNull { it.id == focusedId } ?: list.firstOrNull()
    }.stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * Persists first so the stored id survives restarts. An id missing from the list still
     * resolves to the first profile.
     */
    fun setFocused(profileId: Long) {
        prefs.setLastFocusedProfileId(profileId)
        focusedIdTrigger.value = profileId
    }
}
