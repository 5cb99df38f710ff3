/*
 * Builds the app-wide dependency container at process start and gives WorkManager a worker factory
 * wired from that container. It then schedules the periodic jobs and starts the background work
 * needed at startup. Order matters: container must be assigned in onCreate before anything reads
 * workManagerConfiguration, because both the getter and every later step dereference it.
 */
package com.galriren.momoassistant

import android.app.Application
import androidx.work.Configuration
import com.galriren.momoassistant.core.di.AppContainer
import com.galriren.momoassistant.core.finance.balance.BalanceSyncTrigger
import com.galriren.momoassistant.runtime.TgaRuntimeWorkerFactory
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class TgaMomoApplication : Application(), Configuration.Provider {

    /**
     * Assigned once in onCreate and only settable from this class; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var container: AppContainer
        private set

    /**
     * Each read builds a fresh Configuration and factory from the current container, so
     * WorkManager must not request it before onCreate has run.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(
                TgaRuntimeWorkerFactory(
                    reconcilePendingTransactionsUseCase  = container.reconcilePendingTransactionsUseCase,
                    detectIncomingTransfersUseCase       = container.detectIncomingTransfersUseCase,
                    detectExternalTransactionsUseCase    = container.detectExternalTransactionsUseCase,
                    bootstrapOrchestrator                = container.bootstrapOrchestrator,
                    balanceSynchronizationService        = container.balanceSynchronizationService,
                    transactionSyncUseCase               = container.transactionSyncUseCase,
                    platformHeartbeatUseCase             = container.platformHeartbeatUseCase,
                    platformBalanceSyncUseCase           = container.platformBalanceSyncUseCase,
                    commissionEngine                     = container.commissionEngine,
                    platformCommissionSyncUseCase        = container.platformCommissionSyncUseCase,
                    securityLockSyncUseCase              = container.securityLockSyncUseCase,
                    ussdFlowSyncService                  = container.ussdFlowSyncService
                )
            )
            .build()

    override fun onCreate() {
        super.onCreate()
        // Runs first, so the PDF library is ready before the container or any scheduled work is
        // created.
        PDFBoxResourceLoader.init(this)
        container = AppContainer(this)
        // The holder receives activity lifecycle callbacks for the rest of the process.
        registerActivityLifecycleCallbacks(container.foregroundActivityHolder)
        container.runtimeV2HeartbeatScheduler.schedule()
        container.transactionSyncScheduler.schedule()
        container.heartbeatScheduler.schedule()
        // Synchronisation immédiate du verrouillage, puis planification périodique
        container.securityLockSyncScheduler.requestImmediate()
        container.securityLockSyncScheduler.schedule()
        container.balanceSynchronizationService.start()

        // Chaque instantané de solde non nul est transmis à la plateforme.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            // Each of these scopes is created inline and never stored, so nothing here can cancel
            // its coroutine. This collection therefore lasts as long as the process, and its
            // SupervisorJob keeps a failure from reaching the other launches.
            container.balanceEngine.snapshotFlow.collect { snapshot ->
                if (snapshot != null) {
                    container.platformBalanceSyncUseCase.syncSnapshot(snapshot)
                }
            }
        }

        // Runs on Default so onCreate does not wait for the startup balance sync; it may finish
        // after the lines below have run.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            container.balanceSynchronizationService.onTriggered(BalanceSyncTrigger.STARTUP)
        }
        container.networkConnectivityObserver.start()
        container.balanceSynchronizationScheduler.schedule()
        
        // Does one USSD flow sync right away on the IO dispatcher, and the scheduler on the next
        // line then handles repeated syncs.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            container.ussdFlowSyncService.sync()
        }
        container.ussdFlowSyncScheduler.schedule()
    }
}
