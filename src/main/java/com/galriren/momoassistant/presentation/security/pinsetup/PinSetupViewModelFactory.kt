/*
 * Lets ViewModelProvider build PinSetupViewModel with the two dependencies held here and rejects
 * any other requested class.
 */
package com.galriren.momoassistant.presentation.security.pinsetup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.domain.repository.ActiveWalletProfileRepository
import com.galriren.momoassistant.domain.usecase.security.ConfigurePinUseCase

class PinSetupViewModelFactory(
    private val configurePinUseCase: ConfigurePinUseCase,
    private val activeWalletProfileRepository: ActiveWalletProfileRepository
) : ViewModelProvider.Factory {
    /**
     * The cast cannot be checked at runtime because T is erased. The assignability test below is
     * what makes it hold.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(PinSetupViewModel::class.java)) {
            return PinSetupViewModel(configurePinUseCase, activeWalletProfileRepository) as T
        }
        // Any class that PinSetupViewModel cannot satisfy fails here.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
