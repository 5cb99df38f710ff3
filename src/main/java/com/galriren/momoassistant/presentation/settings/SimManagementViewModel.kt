/*
 * Builds the SIM management screen state by combining the stored network profiles, the stored
 * slot-to-profile associations and a manual refresh counter. Each time any of these emits, it
 * re-reads the available SIMs and the per-slot eligibility, then builds one row for every SimSlot
 * entry. Associating a profile only writes to the association repository, and the screen changes
 * once that repository's flow emits again. onDetectSims reads the latest state and links
 * unassociated slots to a profile whose operator label appears in the card's carrier name.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.data.sim.SimContextResolver
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.SimNetworkAssociation
import com.galriren.momoassistant.domain.model.SimSlot
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult
import com.galriren.momoassistant.domain.model.sim.SlotEligibility
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.SimNetworkAssociationRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SimManagementViewModel(
    private val simInfoProvider: SimInfoProvider,
    private val networkProfileRepository: NetworkProfileRepository,
    private val simNetworkAssociationRepository: SimNetworkAssociationRepository,
    private val simContextResolver: SimContextResolver,
) : ViewModel() {
    /**
     * A counter whose value is ignored by the combine lambda. Bumping it makes the lambda run
     * again, so SIMs and eligibility are queried afresh.
     */
    private val refreshTrigger = MutableStateFlow(0)

    /**
     * Until the first emission, collectors see the default SimManagementUiState(). The upstream
     * stops 5 seconds after the last subscriber leaves, so a brief gap such as a rotation keeps it
     * running.
     */
    val uiState: StateFlow<SimManagementUiState> = combine(
        networkProfileRepository.getAll(),
        simNetworkAssociationRepository.getAll(),
        refreshTrigger,
    ) { profiles, associations, _ ->
        val simResult = simInfoProvider.getAvailableSims()
        // Any result other than Available gives an empty list. Rows are still built for every
        // slot, each with a null cardInfo.
        val sims = (simResult as? SimSelectionResult.Available)
            ?.simCards
            .orEmpty()
        val simBySlot = sims.associateBy { it.slot }
        // If two associations share a slot, the later one in the list wins.
        val associationBySlot = associations.associate { it.simSlot to it.networkProfileId }
        val profileById = profiles.associateBy { it.id }
        
        // Get eligibility status for each slot
        val eligibilities = simContextResolver.resolveEligibility()
        // Each eligibility subtype carries its slot, and the when pulls it out. A slot with no
        // entry ends up with a null eligibilityStatus.
        val eligibilityBySlot = eligibilities.associate { eligibility ->
            val slot = when (eligibility) {
                is SlotEligibility.NotAssociated -> eligibility.slot
                is SlotEligibility.NeedsReconfirmation -> eligibility.slot
                is SlotEligibility.AssociationStale -> eligibility.slot
                is SlotEligibility.Eligible -> eligibility.slot
            }
            slot to eligibility.toUiStatus()
        }

        // Rows follow the declaration order of SimSlot. An association whose profile id is missing
        // from profiles gives a null associatedProfile.
        val rows = SimSlot.entries.map { slot ->
            SimRow(
                slot = slot,
                cardInfo = simBySlot[slot],
                associatedProfile = associationBySlot[slot]?.let { profileById[it] },
                eligibilityStatus = eligibilityBySlot[slot],
            )
        }

        SimManagementUiState(
            rows = rows,
            availableProfiles = profiles,
            simResult = simResult,
            false,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = SimManagementUiState(),
    )

    fun refresh() {
        // A MutableStateFlow drops a value equal to its current one, so it increments rather than
        // reassigning the same number.
        refreshTrigger.value += 1
    }

    /**
     * Saves in a new coroutine and returns at once. The save is stamped with the current time.
     */
    fun onAssociate(slot: SimSlot, profile: NetworkProfile) {
        viewModelScope.launch {
            simNetworkAssociationRepository.save(
                SimNetworkAssociation(
                    simSlot = slot,
                    networkProfileId = profile.id,
                    updatedAt = System.currentTimeMillis(),
                ),
            )
        }
    }

    fun onDetectSims() {
        viewModelScope.launch {
            // Works on a snapshot. If uiState has not emitted yet, this is the initialValue
            // default.
            val state = uiState.value
            val rows = state.rows
            rows.forEach { row ->
                if (row.associatedProfile == null) {
                    val simCarrier = row.cardInfo?.carrierName.orEmpty()
                    if (simCarrier.isNotBlank()) {
                        // The first profile in list order wins when its operatorLabel is a
                        // case-insensitive substring of the carrier name. For example, a carrier
                        // named "MTN Ghana" matches the label "mtn".
                        val matchedProfile = state.availableProfiles.firstOrNull { profile ->
                            simCarrier.contains(profile.operatorLabel, ignoreCase = true)
                        }
                        if (matchedProfile != null) {
                            // Each match starts its own save without awaiting it. Slots that
                            // already have a profile are never changed here.
                            onAssociate(row.slot, matchedProfile)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Both NeedsReconfirmation and AssociationStale map to NEEDS_CONFIRMATION, so the UI cannot tell
 * them apart.
 */
fun SlotEligibility.toUiStatus(): SimEligibilityStatus {
    return when (this) {
        is SlotEligibility.NotAssociated -> SimEligibilityStatus.NOT_ASSOCIATED
        is SlotEligibility.NeedsReconfirmation -> SimEligibilityStatus.NEEDS_CONFIRMATION
        is SlotEligibility.AssociationStale -> SimEligibilityStatus.NEEDS_CONFIRMATION
        is SlotEligibility.Eligible -> SimEligibilityStatus.CONNECTED
    }
}
