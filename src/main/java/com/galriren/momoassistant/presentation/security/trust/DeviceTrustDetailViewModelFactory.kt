/*
 * Lets the lifecycle library build a DeviceTrustDetailViewModel with a given trust service, since
 * that view model takes a constructor argument.
 */
package com.galriren.momoassistant.presentation.security.trust

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.galriren.momoassistant.core.security.trust.DeviceTrustService

class DeviceTrustDetailViewModelFactory(
    private val deviceTrustService: DeviceTrustService
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class that DeviceTrustDetailViewModel can be assigned to, such as ViewModel itself,
        // gets this view model, and any other class throws.
        if (modelClass.isAssignableFrom(DeviceTrustDetailViewModel::class.java)) {
            return DeviceTrustDetailViewModel(deviceTrustService) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
