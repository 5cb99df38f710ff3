/*
 * Builds OrganizationsViewModel for ViewModelProvider by passing in the two repositories it holds,
 * because that view model's constructor takes arguments the default factory cannot supply.
 */
package com.galriren.momoassistant.presentation.organizations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.OrganizationRepository

class OrganizationsViewModelFactory(
    private val organizationRepository: OrganizationRepository,
    private val deviceOwnerRepository: DeviceOwnerRepository,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts OrganizationsViewModel or any supertype of it, such as
        // ViewModel itself; any other requested class fails here.
        if (!modelClass.isAssignableFrom(OrganizationsViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }

        // The cast is unchecked, and the check above is what makes it valid.
        @Suppress("UNCHECKED_CAST")
        return OrganizationsViewModel(
            organizationRepository = organizationRepository,
            deviceOwnerRepository = deviceOwnerRepository,
        ) as T
    }
}
