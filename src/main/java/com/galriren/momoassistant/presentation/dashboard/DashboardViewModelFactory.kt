/*
 * Builds DashboardViewModel for Android's ViewModelProvider from the eleven dependencies the
 * factory was constructed with. The provider calls create with the requested class. Only a class
 * that DashboardViewModel can be assigned to gets an instance, and each call builds a new view
 * model over the same shared dependency objects.
 */
package com.galriren.momoassistant.presentation.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.core.finance.balance.BalanceSynchronizationService
import com.galriren.momoassistant.core.security.trust.DeviceTrustService
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.core.wallet.ActiveWalletContext
import com.galriren.momoassistant.data.local.prefs.PrivacyModePrefs
import com.galriren.momoassistant.domain.repository.ActiveWalletProfileRepository
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.repository.UserRepository
import com.galriren.momoassistant.domain.repository.security.GatewayMigrationStore
import com.galriren.momoassistant.domain.usecase.security.MigrateToGatewayKeystoreUseCase

class DashboardViewModelFactory(
    private val transactionRepository: TransactionRepository,
    private val activeWalletProfileRepository: ActiveWalletProfileRepository,
    private val activeWalletContext: ActiveWalletContext,
    private val simInfoProvider: SimInfoProvider,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val userRepository: UserRepository,
    private val gatewayMigrationPrefs: GatewayMigrationStore,
    private val migrateToGatewayKeystoreUseCase: MigrateToGatewayKeystoreUseCase,
    private val deviceTrustService: DeviceTrustService,
    private val privacyModePrefs: PrivacyModePrefs,
    private val balanceSynchronizationService: BalanceSynchronizationService
) : ViewModelProvider.Factory {
    /**
     * The cast to T cannot be checked at runtime because generics are erased; the isAssignableFrom
     * test below is what makes it hold.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This is true for DashboardViewModel itself and for any of its supertypes; for example, a
        // request for ViewModel::class.java also returns a dashboard model.
        if (modelClass.isAssignableFrom(DashboardViewModel::class.java)) {
            // The arguments are positional, so their order must match DashboardViewModel's
            // constructor parameter order.
            return DashboardViewModel(
                transactionRepository,
                activeWalletProfileRepository,
                activeWalletContext,
                simInfoProvider,
                deviceOwnerRepository,
                userRepository,
                gatewayMigrationPrefs,
                migrateToGatewayKeystoreUseCase,
                deviceTrustService,
                privacyModePrefs,
                balanceSynchronizationService
            ) as T
        }
        // Any other class fails here instead of returning null or an object of the wrong type.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
