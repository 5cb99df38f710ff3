/*
 * Builds DeviceReplacementViewModel for a ViewModelProvider. It passes along the API client,
 * session store, request persister, SIM info provider, heartbeat trigger and device code it was
 * constructed with. A request for any other class throws.
 */
package com.galriren.momoassistant.presentation.security.devicereplacement

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.data.local.prefs.PlatformSessionStore
import com.galriren.momoassistant.data.local.prefs.ReplacementRequestPersister
import com.galriren.momoassistant.domain.repository.HeartbeatTrigger
import com.galriren.momoassistant.runtime.platform.PlatformApiClient

class DeviceReplacementViewModelFactory(
    private val platformApiClient: PlatformApiClient,
    private val platformSessionStore: PlatformSessionStore,
    private val replacementRequestPersister: ReplacementRequestPersister,
    private val simInfoProvider: SimInfoProvider,
    private val heartbeatTrigger: HeartbeatTrigger,
    private val platformDeviceCode: String,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The isAssignableFrom check accepts DeviceReplacementViewModel or any of its supertypes,
        // such as ViewModel itself, so the unchecked cast to T below cannot fail.
        if (modelClass.isAssignableFrom(DeviceReplacementViewModel::class.java)) {
            // Each call makes a new instance from the same shared dependencies.
            return DeviceReplacementViewModel(
                platformApiClient = platformApiClient,
                platformSessionStore = platformSessionStore,
                replacementRequestPersister = replacementRequestPersister,
                simInfoProvider = simInfoProvider,
                heartbeatTrigger = heartbeatTrigger,
                platformDeviceCode = platformDeviceCode,
            ) as T
        }
        // Reached for any unrelated ViewModel class, so the caller gets an exception rather than
        // an object of the wrong type.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
