/*
 * Builds MemberManagementViewModel from the given API client and session store for
 * ViewModelProvider; any other requested class throws.
 */
package com.galriren.momoassistant.presentation.members

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore
import com.galriren.momoassistant.runtime.platform.PlatformApiClient

class MemberManagementViewModelFactory(
    private val platformApiClient: PlatformApiClient,
    private val platformSessionPrefs: PlatformSessionStore,
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked but holds because of the class check below.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype such as ViewModel itself.
        if (modelClass.isAssignableFrom(MemberManagementViewModel::class.java)) {
            return MemberManagementViewModel(platformApiClient, platformSessionPrefs) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
