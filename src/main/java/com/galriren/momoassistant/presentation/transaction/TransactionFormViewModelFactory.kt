/*
 * Builds the transaction form's view model for the lifecycle library's ViewModelProvider. The
 * constructor captures the transaction type, the USSD, finance, preference and repository
 * collaborators, and two optional seed values. create() then forwards every captured value by name
 * to TransactionFormViewModel and rejects any other requested class.
 */
package com.galriren.momoassistant.presentation.transaction

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.galriren.momoassistant.core.finance.balance.BalanceEngine
import com.galriren.momoassistant.core.finance.balance.BalanceSynchronizationService
import com.galriren.momoassistant.core.finance.commission.CommissionEngine
import com.galriren.momoassistant.core.finance.reservation.FundsReservationService
import com.galriren.momoassistant.core.network.NetworkServiceStateProvider
import com.galriren.momoassistant.core.ussd.ReferenceGenerator
import com.galriren.momoassistant.core.ussd.UssdDebugTrace
import com.galriren.momoassistant.core.ussd.UssdProviderRegistry
import com.galriren.momoassistant.core.wallet.ActiveWalletContext
import com.galriren.momoassistant.data.local.prefs.NetworkProfilePrefs
import com.galriren.momoassistant.data.local.prefs.SilentModePrefs
import com.galriren.momoassistant.data.local.prefs.TransactionSafetyPrefs
import com.galriren.momoassistant.data.ussd.ConfirmationParserRegistry
import com.galriren.momoassistant.data.ussd.UssdResponseParserRegistry
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.repository.ContactRepository
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.OrganizationRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.usecase.ExecuteUssdTransactionUseCase
import com.galriren.momoassistant.domain.usecase.GetEligibleNetworkProfilesUseCase
import com.galriren.momoassistant.domain.usecase.LearnContactFromTransactionUseCase
import com.galriren.momoassistant.domain.usecase.PlatformCommissionSyncUseCase
import com.galriren.momoassistant.domain.usecase.ReconcilePendingTransactionsUseCase
import com.galriren.momoassistant.domain.usecase.ResolveSimCarrierKeywordUseCase
import com.galriren.momoassistant.service.accessibility.UssdSessionManager

/**
 * Each call to create builds a new TransactionFormViewModel, but every instance made by one
 * factory receives the same dependency references held here. repeatFromTransactionId and
 * seedAmount default to null and are forwarded unchanged. What null or a value means is decided
 * inside TransactionFormViewModel. When adding a constructor dependency, add it here and in the
 * named-argument list in create, or the view model cannot receive it.
 */
class TransactionFormViewModelFactory(
    private val transactionType: TransactionType,
    private val ussdProviderRegistry: UssdProviderRegistry,
    private val executeUssdTransactionUseCase: ExecuteUssdTransactionUseCase,
    private val transactionRepository: TransactionRepository,
    private val contactRepository: ContactRepository,
    private val getEligibleNetworkProfilesUseCase: GetEligibleNetworkProfilesUseCase,
    private val activeWalletContext: ActiveWalletContext,
    private val networkProfilePrefs: NetworkProfilePrefs,
    private val transactionSafetyPrefs: TransactionSafetyPrefs,
    private val silentModePrefs: SilentModePrefs,
    private val ussdSessionManager: UssdSessionManager,
    private val ussdDebugTrace: UssdDebugTrace,
    private val resolveSimCarrierKeywordUseCase: ResolveSimCarrierKeywordUseCase,
    private val fundsReservationService: FundsReservationService,
    private val balanceEngine: BalanceEngine,
    private val balanceSynchronizationService: BalanceSynchronizationService,
    private val commissionEngine: CommissionEngine,
    private val platformCommissionSyncUseCase: PlatformCommissionSyncUseCase,
    private val reconcilePendingTransactionsUseCase: ReconcilePendingTransactionsUseCase,
    private val learnContactFromTransactionUseCase: LearnContactFromTransactionUseCase,
    private val ussdResponseParserRegistry: UssdResponseParserRegistry,
    private val confirmationParserRegistry: ConfirmationParserRegistry,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val organizationRepository: OrganizationRepository,
    private val referenceGenerator: ReferenceGenerator,
    private val networkServiceStateProvider: NetworkServiceStateProvider,
    private val repeatFromTransactionId: Long? = null,
    private val seedAmount: Double? = null
) : ViewModelProvider.Factory {

    // Generic T is erased at runtime, so the result must be cast to T unchecked. The
    // isAssignableFrom guard below is what makes that cast hold.
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true when modelClass is TransactionFormViewModel or any supertype of
        // it. So a request for ViewModel::class.java also receives a TransactionFormViewModel
        // here.
        if (modelClass.isAssignableFrom(TransactionFormViewModel::class.java)) {
            // Arguments are passed by name, so reordering the view model's constructor parameters
            // does not silently swap same-typed collaborators.
            return TransactionFormViewModel(
                transactionType = transactionType,
                ussdProviderRegistry = ussdProviderRegistry,
                executeUssdTransactionUseCase = executeUssdTransactionUseCase,
                transactionRepository = transactionRepository,
                contactRepository = contactRepository,
                getEligibleNetworkProfilesUseCase = getEligibleNetworkProfilesUseCase,
                activeWalletContext = activeWalletContext,
                networkProfilePrefs = networkProfilePrefs,
                transactionSafetyPrefs = transactionSafetyPrefs,
                silentModePrefs = silentModePrefs,
                ussdSessionManager = ussdSessionManager,
                ussdDebugTrace = ussdDebugTrace,
                resolveSimCarrierKeywordUseCase = resolveSimCarrierKeywordUseCase,
                fundsReservationService = fundsReservationService,
                balanceEngine = balanceEngine,
                balanceSynchronizationService = balanceSynchronizationService,
                commissionEngine = commissionEngine,
                platformCommissionSyncUseCase = platformCommissionSyncUseCase,
                reconcilePendingTransactionsUseCase = reconcilePendingTransactionsUseCase,
                learnContactFromTransactionUseCase = learnContactFromTransactionUseCase,
                ussdResponseParserRegistry = ussdResponseParserRegistry,
                confirmationParserRegistry = confirmationParserRegistry,
                deviceOwnerRepository = deviceOwnerRepository,
                organizationRepository = organizationRepository,
                referenceGenerator = referenceGenerator,
                networkServiceStateProvider = networkServiceStateProvider,
                repeatFromTransactionId = repeatFromTransactionId,
                seedAmount = seedAmount
            ) as T
        }
        // Any other class reaching this factory fails immediately with the requested class name in
        // the message, instead of returning a wrong instance.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
