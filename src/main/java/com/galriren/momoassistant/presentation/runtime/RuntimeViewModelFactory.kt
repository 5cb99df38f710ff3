/*
 * Builds RuntimeViewModel instances for ViewModelProvider from the repositories, prefs, runtime v2
 * services and device code it is given. The factory keeps these and passes them to every
 * RuntimeViewModel it creates. Any requested class that RuntimeViewModel cannot be assigned to is
 * rejected with an exception.
 */
package com.galriren.momoassistant.presentation.runtime

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.core.ussd.UssdProviderRegistry
import com.galriren.momoassistant.data.local.prefs.LastBalanceSnapshotPrefs
import com.galriren.momoassistant.data.local.prefs.RuntimeDevicePrefs
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.RuntimeDeviceRepository
import com.galriren.momoassistant.runtime.v2.BootstrapOrchestrator
import com.galriren.momoassistant.runtime.v2.JobDispatcher
import com.galriren.momoassistant.runtime.v2.JobExecutionCoordinator
import com.galriren.momoassistant.runtime.v2.RuntimeConfigService
import com.galriren.momoassistant.runtime.v2.RuntimeV2HeartbeatScheduler
import com.galriren.momoassistant.runtime.v2.RuntimeWebSocketClient
import com.galriren.momoassistant.runtime.v2.engine.ussd.UssdExecutionEngine
import com.galriren.momoassistant.runtime.v2.session.ExecutionSessionManager

/**
 * Each parameter is forwarded by position into the RuntimeViewModel constructor. Adding, removing
 * or reordering a dependency therefore means editing both lists so that they stay aligned.
 */
class RuntimeViewModelFactory(
    private val runtimeDeviceRepository: RuntimeDeviceRepository,
    private val runtimeDevicePrefs: RuntimeDevicePrefs,
    private val lastBalanceSnapshotPrefs: LastBalanceSnapshotPrefs,
    private val bootstrapOrchestrator: BootstrapOrchestrator,
    private val webSocketClient: RuntimeWebSocketClient,
    private val runtimeConfigService: RuntimeConfigService,
    private val runtimeV2HeartbeatScheduler: RuntimeV2HeartbeatScheduler,
    private val jobDispatcher: JobDispatcher,
    private val executionSessionManager: ExecutionSessionManager,
    private val ussdExecutionEngine: UssdExecutionEngine,
    private val networkProfileRepository: NetworkProfileRepository,
    private val ussdProviderRegistry: UssdProviderRegistry,
    private val jobExecutionCoordinator: JobExecutionCoordinator,
    private val platformDeviceCode: String,
) : ViewModelProvider.Factory {

    /**
     * The cast to T cannot be checked at runtime because T is erased, so the compiler's unchecked
     * warning is silenced here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This check passes when modelClass is RuntimeViewModel or one of its supertypes, such as
        // ViewModel itself. A request for a subclass of RuntimeViewModel fails the check and falls
        // through to the exception.
        if (modelClass.isAssignableFrom(RuntimeViewModel::class.java)) {
            // Every call builds a new RuntimeViewModel. The shared dependencies are not copied, so
            // every instance receives the same objects held by this factory.
            return RuntimeViewModel(
                runtimeDeviceRepository,
                runtimeDevicePrefs,
                lastBalanceSnapshotPrefs,
                bootstrapOrchestrator,
                webSocketClient,
                runtimeConfigService,
                runtimeV2HeartbeatScheduler,
                jobDispatcher,
                executionSessionManager,
                ussdExecutionEngine,
                networkProfileRepository,
                ussdProviderRegistry,
                jobExecutionCoordinator,
                platformDeviceCode,
            ) as T
        }
        // Every other requested class ends here, and the message carries its fully qualified name.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
