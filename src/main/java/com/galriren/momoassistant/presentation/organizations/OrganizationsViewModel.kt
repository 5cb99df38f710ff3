/*
 * Turns stored organizations into a StateFlow of UI state by combining the repository's
 * organization list with the active device owner. The state is recomputed whenever either source
 * emits, so a device owner linking or unlinking changes the list without any extra call.
 * addTestOrganization writes through the same repository and never touches uiState, so the new
 * entry reaches the screen only when getAll() emits again.
 */
package com.galriren.momoassistant.presentation.organizations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.domain.model.Organization
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class OrganizationsViewModel(
    private val organizationRepository: OrganizationRepository,
    private val deviceOwnerRepository: DeviceOwnerRepository,
) : ViewModel() {
    /**
     * WhileSubscribed(5_000) keeps the combined upstream running for five seconds after the last
     * collector leaves, so short gaps such as a configuration change do not restart it; until the
     * first emission, collectors see an empty list.
     */
    val uiState: StateFlow<OrganizationsUiState> =
        combine(
            organizationRepository.getAll(),
            deviceOwnerRepository.getActive(),
        ) { organizations, deviceOwner ->
            // Si un device owner existe, on ne montre que son organisation.
            // Sinon, toutes les organisations sont affichées.
            val linkedOrgId = deviceOwner?.organizationId
            val visible =
                if (linkedOrgId != null) organizations.filter { it.id == linkedOrgId }
                else organizations
            OrganizationsUiState(organizations = visible)
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = OrganizationsUiState(),
        )

    fun addTestOrganization() {
        viewModelScope.launch {
            // The number comes from the visible list, not the stored total: with 3 organizations
            // shown the name is "Organisation test 4", but if a device owner narrows the list to 1
            // it is "Organisation test 2".
            val index = uiState.value.organizations.size + 1
            organizationRepository.insert(
                Organization(
                    name = "Organisation test $index",
                )
            )
        }
    }
}
