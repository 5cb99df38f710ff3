/*
 * Builds SettingsViewModel instances for a ViewModelProvider, passing on the five dependencies it
 * was constructed with.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.galriren.momoassistant.data.local.prefs.OnboardingStepPersister
import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.usecase.GetCurrentProfileUseCase
import com.galriren.momoassistant.runtime.platform.PlatformApiClient

class SettingsViewModelFactory(
    private val getCurrentProfileUseCase: GetCurrentProfileUseCase,
    private val platformApiClient: PlatformApiClient,
    private val platformSessionPrefs: PlatformSessionStore,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val onboardingPrefs: OnboardingStepPersister
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts SettingsViewModel or any supertype of it, such as ViewModel, so
        // the unchecked cast to T holds.
        if (modelClass.isAssignableFrom(SettingsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SettingsViewModel(
                getCurrentProfileUseCase, 
                platformApiClient, 
                platformSessionPrefs,
                deviceOwnerRepository,
                onboardingPrefs
            ) as T
        }
        // Any other requested class fails at once, with its name in the message.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
