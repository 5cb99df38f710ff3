/*
 * Merges three repository streams into one screen state and creates numbered test users in the
 * first visible organization. The state is recomputed whenever users, organizations or the active
 * device owner change, and addTestUser reads the latest snapshot from it synchronously.
 */
package com.galriren.momoassistant.presentation.users

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.domain.model.User
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.UserRepository
import com.galriren.momoassistant.domain.usecase.CreateUserUseCase
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class UsersViewModel(
    private val userRepository: UserRepository,
    private val organizationRepository: OrganizationRepository,
    private val createUserUseCase: CreateUserUseCase,
    private val deviceOwnerRepository: DeviceOwnerRepository,
) : ViewModel() {

    /**
     * Upstreams are collected only while observed, and stay active for 5 seconds after the last
     * subscriber leaves; until the first emission the state is empty.
     */
    val uiState: StateFlow<UsersUiState> = combine(
        userRepository.getAll(),
        organizationRepository.getAll(),
        deviceOwnerRepository.getActive(),
    ) { users, organizations, deviceOwner ->
        // Sur un appareil lié, filtrer sur l'org du propriétaire
        val orgId = deviceOwner?.organizationId
        // With no active owner the user list is empty, yet every organization stays listed, so a
        // test user can still be added.
        val filteredUsers = if (orgId != null) users.filter { it.organizationId == orgId } else emptyList()
        val filteredOrgs = if (orgId != null) organizations.filter { it.id == orgId } else organizations
        UsersUiState(users = filteredUsers, organizations = filteredOrgs)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UsersUiState())

    fun addTestUser() {
        // Reads the current snapshot; with no visible organization nothing is created.
        val organization = uiState.value.organizations.firstOrNull() ?: return
        viewModelScope.launch {
            // The name uses the visible user count plus one, e.g. three visible users gives Agent
            // test 4.
            createUserUseCase(
                User(
                    organizationId = organization.id,
                    displayName = "Agent test ${uiState.value.users.size + 1}",
                ),
            )
        }
    }
}
