/*
 * Combines the active device owner stream with the access PIN verification stream into one
 * session-validity flag, and keeps the latest value in a StateFlow tied to the ViewModel's scope.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.security.AccessPinSessionRepository

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/** Exposes whether a device owner is active and the access PIN is verified; null until first known. */
class SessionGateViewModel(
    deviceOwnerRepository: DeviceOwnerRepository,
    accessPinSessionRepository: AccessPinSessionRepository,
) : ViewModel() {
    /**
     * combine emits only after both sources have emitted once; after that, a null owner or a false
     * verification gives false. Eagerly keeps collecting for as long as viewModelScope lives.
     */
    val sessionValid: StateFlow<Boolean?> =
        combine(deviceOwnerRepository.getActive(), accessPinSessionRepository.verified) { owner, verified -> owner != null && verified }
            .stateIn(viewModelScope, SharingStarted.Eagerly, null)
}
