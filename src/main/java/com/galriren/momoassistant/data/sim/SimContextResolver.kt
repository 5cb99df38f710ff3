package com.galriren.momoassistant.data.sim

import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.data.local.dao.UssdFlowCacheDao
import com.galriren.momoassistant.domain.model.NetworkProfile
import com.galriren.momoassistant.domain.model.SimNetworkAssociation
import com.galriren.momoassistant.domain.model.isUsable
import com.galriren.momoassistant.domain.model.sim.SimCardInfo
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult
import com.galriren.momoassistant.domain.model.sim.SlotEligibility
import com.galriren.momoassistant.domain.model.sim.identityFingerprint
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.SimNetworkAssociationRepository
import kotlinx.coroutines.flow.first

/**
 * OS-adapter-blind orchestrator that maps current hardware reality to reuse eligibility
 * per slot. No Android API imports — only components using Android APIs are injected
 * ([SimInfoProvider], [SimNetworkAssociationRepository]).
 */
class SimContextResolver(
    private val simInfoProvider: SimInfoProvider,
    private val simNetworkAssociationRepository: SimNetworkAssociationRepository,
    private val networkProfileRepository: NetworkProfileRepository,
    private val flowCache: UssdFlowCacheDao,
) {

    /**
     * Resolves per-slot reuse eligibility from current hardware state.
     *
     * - SIM detected + saved association + profile current → [SlotEligibility.Eligible]
     * - SIM detected + no saved association for that slot → [SlotEligibility.NotAssociated]
     * - No SIM detected → empty list
     * - Association exists but profile gone → [SlotEligibility.AssociationStale]
     */
    suspend fun resolveEligibility(): List<SlotEligibility> {
        val simCards =
            when (val result = simInfoProvider.getAvailableSims()) {
                is SimSelectionResult.Available -> result.simCards
                // Permission denial and no SIM both yield an empty list, so callers here cannot
                // tell them apart.
                SimSelectionResult.PermissionDenied,
                SimSelectionResult.NoSimDetected -> return emptyList()
            }

        // One entry per detected SIM, in the provider's order. A slot with no SIM gets no entry.
        return simCards.map { sim -> resolveSlot(sim) }
    }

    private suspend fun resolveSlot(sim: SimCardInfo): SlotEligibility {
        // first() takes the current snapshot of the association flow instead of observing it, and
        // it is read again for each slot.
        val allAssociations = simNetworkAssociationRepository.getAll().first()
        // Only the first association for this slot is used. Any later duplicates for the same slot
        // are ignored.
        val assoc = allAssociations.firstOrNull { it.simSlot == sim.slot }
            ?: return SlotEligibility.NotAssociated(sim.slot)

        // Bind fingerprint on first use; detect replaced SIM on subsequent runs.
        if (assoc.boundSimIdentity == null) {
            // Nothing bound yet — trust and bind the current SIM.
            simNetworkAssociationRepository.save(assoc.copy(boundSimIdentity = sim.identityFingerprint()))
        } else if (assoc.boundSimIdentity != sim.identityFingerprint()) {
            // A different SIM in a bound slot ends resolution before the profile checks, so its
            // saved association is not reused until reconfirmed.
            return SlotEligibility.NeedsReconfirmation(sim.slot, assoc)
        }

        // A missing profile id, a missing profile and an unusable profile all give the same stale
        // result.
        val profileId = assoc.networkProfileId
            ?: return SlotEligibility.AssociationStale(sim.slot)

        val profile = networkProfileRepository.getById(profileId)
            ?: return SlotEligibility.AssociationStale(sim.slot)

        if (!profile.isUsable()) {
            return SlotEligibility.AssociationStale(sim.slot)
        }

        // An unknown SIM country (null) never counts as a mismatch. The flag is informational and
        // does not block eligibility.
        val hasCountryMismatch = sim.countryIso != null &&
            sim.countryIso != profile.country.isoCode

        // Flows are looked up by the profile's country and operator label, not the SIM's. An empty
        // result still yields Eligible.
        val availableOperations = flowCache
            .getActiveFlows(profile.country.isoCode, profile.operatorLabel)
            .map { it.operation }
            .distinct()

        return SlotEligibility.Eligible(
            slot = sim.slot,
            profile = profile,
            operations = availableOperations,
            suspicious = hasCountryMismatch,
        )
    }
}
