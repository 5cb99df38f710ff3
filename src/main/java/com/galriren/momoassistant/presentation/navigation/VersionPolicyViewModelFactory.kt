/*
 * Builds VersionPolicyViewModel for ViewModelProvider from a single platform client.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.galriren.momoassistant.runtime.platform.PlatformApiClient

class VersionPolicyViewModelFactory(private val platformApiClient: PlatformApiClient) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Rejects any class that is neither VersionPolicyViewModel nor one of its supertypes.
        require(modelClass.isAssignableFrom(VersionPolicyViewModel::class.java)) { "Unknown ViewModel class: ${modelClass.name}" }
        // Only the client is passed, so the ViewModel uses Dispatchers.IO and the system clock.
        return VersionPolicyViewModel(platformApiClient) as T
    }
}
