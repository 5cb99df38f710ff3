/*
 * Builds SessionGateViewModel instances for ViewModelProvider from the two repositories it holds,
 * and reads nothing from the creation extras.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.security.AccessPinSessionRepository

class SessionGateViewModelFactory(
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val accessPinSessionRepository: AccessPinSessionRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        // isAssignableFrom passes when the requested class is SessionGateViewModel or one of its
        // supertypes, such as ViewModel; any other class throws IllegalArgumentException naming
        // that class.
        require(
            modelClass.isAssignableFrom(SessionGateViewModel::class.java),
        ) { "Unknown ViewModel class: ${modelClass.name}" }
        // The unchecked cast to T matches the class that the require above accepted.
        return SessionGateViewModel(
            deviceOwnerRepository = deviceOwnerRepository,
            accessPinSessionRepository = accessPinSessionRepository,
        ) as T
    }
}
