/*
 * Builds ChangeAccessPinViewModel for a ViewModelProvider, handing it the three dependencies this
 * factory was constructed with. A request for any class outside that check is rejected with
 * IllegalArgumentException.
 */
package com.galriren.momoassistant.presentation.security.accesspinchange

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.usecase.security.ConfigureAgentAccessPinUseCase
import com.galriren.momoassistant.domain.usecase.security.VerifyAgentAccessPinUseCase

class ChangeAccessPinViewModelFactory(
    private val verifyAgentAccessPinUseCase: VerifyAgentAccessPinUseCase,
    private val configureAgentAccessPinUseCase: ConfigureAgentAccessPinUseCase,
    private val deviceOwnerRepository: DeviceOwnerRepository,
) : ViewModelProvider.Factory {
    /**
     * Erasure makes the cast to T unchecked, so the isAssignableFrom test is the only thing that
     * ties T to this view model.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The test passes when the requested class is ChangeAccessPinViewModel itself or one of
        // its supertypes, and each such call gets a new instance.
        if (modelClass.isAssignableFrom(ChangeAccessPinViewModel::class.java)) {
            return ChangeAccessPinViewModel(
                verifyAgentAccessPinUseCase,
                configureAgentAccessPinUseCase,
                deviceOwnerRepository,
            ) as T
        }
        // The message includes the requested class name.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
