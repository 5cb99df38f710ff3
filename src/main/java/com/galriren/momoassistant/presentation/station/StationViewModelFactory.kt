/*
 * Builds StationViewModel for a ViewModelProvider and hands it the four repositories this factory
 * was constructed with. A request for any other class ends in an IllegalArgumentException.
 */
package com.galriren.momoassistant.presentation.station

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.StationRepository
import com.galriren.momoassistant.domain.repository.UserRepository

class StationViewModelFactory(
    private val stationRepository: StationRepository,
    private val organizationRepository: OrganizationRepository,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val userRepository: UserRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true when modelClass is StationViewModel or one of its supertypes,
        // so a request for ViewModel itself also gets a StationViewModel; the unchecked cast to T
        // relies on this check.
        if (modelClass.isAssignableFrom(StationViewModel::class.java)) {
            return StationViewModel(
                stationRepository,
                organizationRepository,
                deviceOwnerRepository,
                userRepository,
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
