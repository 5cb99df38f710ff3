/*
 * Creates SimManagementViewModel for ViewModelProvider, passing in its four dependencies. Any
 * other requested class is rejected.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.data.sim.SimContextResolver
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.SimNetworkAssociationRepository

class SimManagementViewModelFactory(
    private val simInfoProvider: SimInfoProvider,
    private val networkProfileRepository: NetworkProfileRepository,
    private val simNetworkAssociationRepository: SimNetworkAssociationRepository,
    private val simContextResolver: SimContextResolver,
) : ViewModelProvider.Factory {
    /**
     * T is erased at runtime, so the cast is unchecked; the isAssignableFrom test guards it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Succeeds for SimManagementViewModel or any of its supertypes, ViewModel included.
        if (modelClass.isAssignableFrom(SimManagementViewModel::class.java)) {
            return SimManagementViewModel(
                simInfoProvider = simInfoProvider,
                networkProfileRepository = networkProfileRepository,
                simNetworkAssociationRepository = simNetworkAssociationRepository,
                simContextResolver = simContextResolver,
            ) as T
        }
        // Reached for any class the test above rejects.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
