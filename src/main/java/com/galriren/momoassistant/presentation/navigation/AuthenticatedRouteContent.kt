/*
 * Wraps the transaction form destination in a session check and passes a fixed set of services to
 * it. The class is built once with every repository, engine, preference store and use case the
 * form needs, plus the session flag, the authentication callback and the NavHostController. When
 * invoked, it hands the flag and the callback to RequireActiveSession and, inside the content
 * lambda given to it, composes TransactionFormRouteContent with the same dependencies passed
 * through by name. It keeps no state beyond its constructor values, so only a newly constructed
 * instance sees a change in session validity.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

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
 * Holds the constructor arguments as private read-only properties and only passes them on.
 * sessionValid is a nullable Boolean, so it can carry null as well as true or false, and
 * RequireActiveSession, not this class, decides how each of the three values is handled. Because
 * every field is a val, an instance reflects the session state and services that existed when it
 * was created. Adding a dependency to the form means adding it both here and to the
 * TransactionFormRouteContent call below.
 */
internal class AuthenticatedRouteContent(
    private val sessionValid: Boolean?,
    private val onAuthenticationRequired: () -> Unit,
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
    private val navController: NavHostController,
) {
    // Declared as operator invoke so the instance can be called like a function with the animation
    // scope and back stack entry that a navigation destination's content receives. The expression
    // body returns whatever RequireActiveSession returns. Only the back stack entry reaches the
    // form; the animation scope is accepted but never read.
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) =
        RequireActiveSession(sessionValid, onAuthenticationRequired) {
            // Composed only if and when RequireActiveSession runs its trailing lambda. Every
            // argument is named and matches a constructor field of the same name one to one, so
            // the parameter order of TransactionFormRouteContent does not matter here. The same
            // NavHostController is shared, so any navigation the form does acts on the back stack
            // that this route belongs to.
            TransactionFormRouteContent(
                backStackEntry = backStackEntry,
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
                navController = navController,
            )
        }
}
