/*
 * Builds the list of usable wallet profiles by joining network profiles with their SIM slot
 * associations and PIN vault statuses. observeAll combines three flows and rebuilds the whole list
 * whenever any of them emits. For each profile it looks up the association by profile id and drops
 * the profile if there is none. It then resolves the active SIM in the associated slot and
 * assembles an ActiveWalletProfile. getById takes a single snapshot of that same flow.
 */
package com.galriren.momoassistant.data.repository

import com.galriren.momoassistant.core.finance.SimIdentity
import com.galriren.momoassistant.domain.model.ActiveWalletProfile
import com.galriren.momoassistant.domain.model.security.PinVaultStatus
import com.galriren.momoassistant.domain.repository.ActiveWalletProfileRepository
import com.galriren.momoassistant.domain.repository.SimNetworkAssociationRepository
import com.galriren.momoassistant.domain.repository.security.PinVaultRepository
import com.galriren.momoassistant.domain.usecase.GetActiveNetworkProfilesUseCase
import com.galriren.momoassistant.domain.usecase.ResolveActiveSimForSlotUseCase

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first

class ActiveWalletProfileRepositoryImpl(
    private val getActiveNetworkProfilesUseCase: GetActiveNetworkProfilesUseCase,
    private val simNetworkAssociationRepository: SimNetworkAssociationRepository,
    private val pinVaultRepository: PinVaultRepository,
    private val resolveActiveSimForSlotUseCase: ResolveActiveSimForSlotUseCase
) : ActiveWalletProfileRepository {

    override fun observeAll(): Flow<List<ActiveWalletProfile>> = combine(
        getActiveNetworkProfilesUseCase(),
        simNetworkAssociationRepository.getAll(),
        pinVaultRepository.observeAllStatuses()
    ) { profiles, associations, statuses ->
        profiles.mapNotNull { profile ->
            val association = associations.firstOrNull { it.networkProfileId == profile.id } ?: return@mapNotNull null
            // This is called inside the combine block, so the SIM lookup reflects the device state
            // only when one of the three flows emits. A SIM change alone does not trigger a new
            // list. A null result leaves both subscriptionId and simIdentity null.
            val activeSimInfo = resolveActiveSimForSlotUseCase(association.simSlot)
            // pinConfigured is true only when the status is CONFIGURED. A profile id missing from
            // the statuses map gives false.
            ActiveWalletProfile(
                id = profile.id,
                simSlot = association.simSlot,
                subscriptionId = activeSimInfo?.subscriptionId,
                carrier = profile.operatorLabel,
                network = profile.name,
                country = profile.country,
                walletCategory = profile.walletCategory,
                currency = profile.country.currencyCode,
                pinConfigured = statuses[profile.id] == PinVaultStatus.CONFIGURED,
                enabled = profile.isEnabled,
                simIdentity = activeSimInfo?.let {
                    // slotIndex is the slot enum's ordinal, so it follows the enum's declaration
                    // order; for example, the first declared slot gives 0.
                    SimIdentity.of(slotIndex = it.slot.ordinal, subscriptionId = it.subscriptionId)
                }
            )
        }
    }

    /**
     * first() suspends until all three sources have emitted once. It returns null when no profile
     * has this id or the profile was dropped for lacking an association.
     */
    override suspend fun getById(id: Long): ActiveWalletProfile? = observeAll().first().firstOrNull { it.id == id }
}
