/*
 * Builds the transaction form destination from a navigation back-stack entry. It reads the
 * transaction type, an optional repeat id and an optional seed amount from the route arguments,
 * creates the form's view model through a factory that receives every service passed in, and
 * renders the form screen. A contact chosen in the contact picker comes back to this entry as a
 * Long under "picked_contact_id" in its saved state. An effect looks that contact up, forwards it
 * to the view model and clears the key. The screen's callbacks become navigation actions: popping
 * for back and cancel, opening the contact picker with or without a country/operator filter, going
 * to device login with the back stack cleared, and opening SIM settings.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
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
import com.galriren.momoassistant.domain.model.Operator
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
import com.galriren.momoassistant.presentation.transaction.TransactionFormScreen
import com.galriren.momoassistant.presentation.transaction.TransactionFormUiEvent
import com.galriren.momoassistant.presentation.transaction.TransactionFormViewModel
import com.galriren.momoassistant.presentation.transaction.TransactionFormViewModelFactory
import com.galriren.momoassistant.presentation.transaction.contactPickerRestriction
import com.galriren.momoassistant.service.accessibility.UssdSessionManager

/**
 * Every dependency arrives as a parameter only so it can be handed to the view model factory. From
 * the back-stack entry, only its arguments and its saved state handle are read.
 */
@Composable
fun TransactionFormRouteContent(
    backStackEntry: NavBackStackEntry,
    ussdProviderRegistry: UssdProviderRegistry,
    executeUssdTransactionUseCase: ExecuteUssdTransactionUseCase,
    transactionRepository: TransactionRepository,
    contactRepository: ContactRepository,
    getEligibleNetworkProfilesUseCase: GetEligibleNetworkProfilesUseCase,
    activeWalletContext: ActiveWalletContext,
    networkProfilePrefs: NetworkProfilePrefs,
    transactionSafetyPrefs: TransactionSafetyPrefs,
    silentModePrefs: SilentModePrefs,
    ussdSessionManager: UssdSessionManager,
    ussdDebugTrace: UssdDebugTrace,
    resolveSimCarrierKeywordUseCase: ResolveSimCarrierKeywordUseCase,
    fundsReservationService: FundsReservationService,
    balanceEngine: BalanceEngine,
    balanceSynchronizationService: BalanceSynchronizationService,
    commissionEngine: CommissionEngine,
    platformCommissionSyncUseCase: PlatformCommissionSyncUseCase,
    reconcilePendingTransactionsUseCase: ReconcilePendingTransactionsUseCase,
    learnContactFromTransactionUseCase: LearnContactFromTransactionUseCase,
    ussdResponseParserRegistry: UssdResponseParserRegistry,
    confirmationParserRegistry: ConfirmationParserRegistry,
    deviceOwnerRepository: DeviceOwnerRepository,
    organizationRepository: OrganizationRepository,
    referenceGenerator: ReferenceGenerator,
    networkServiceStateProvider: NetworkServiceStateProvider,
    navController: NavHostController
) {
    // The "transactionType" argument must equal an enum name exactly, including case. A missing
    // arguments bundle, a missing key or an unknown name all fall back to CASH_IN.
    val type = TransactionType.entries.firstOrNull { it.name == backStackEntry.arguments?.getString("transactionType") }
        ?: TransactionType.CASH_IN
    // Optional arguments: -1 / non-positive values mean "not given".
    val repeatFromId = backStackEntry.arguments
        ?.getLong("repeatFromId", -1L)
        ?.takeIf { it != -1L }
    // The amount travels as a Float and is widened to Double, so it keeps float precision; for
    // example, 12.3f becomes about 12.300000190734863. Zero, negative values and the -1 default
    // all become null.
    val seedAmount = backStackEntry.arguments
        ?.getFloat("seedAmount", -1f)
        ?.toDouble()
        ?.takeIf { it > 0.0 }

    // viewModel() uses the factory only when the current ViewModelStoreOwner has no instance yet.
    // On recomposition or a configuration change, the existing view model is returned and the
    // freshly built factory, with its arguments, is ignored.
    val viewModel: TransactionFormViewModel = viewModel(factory = TransactionFormViewModelFactory(
        transactionType = type,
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
        repeatFromTransactionId = repeatFromId,
        seedAmount = seedAmount
    ))
    // Apply a contact picked in the contact picker.
    val pickedContactId by backStackEntry.savedStateHandle
        .getStateFlow<Long?>("picked_contact_id", null)
        .collectAsState()
    // The effect is keyed on the id, so it restarts whenever a different id is emitted. Clearing
    // the key afterwards restarts it with null, which exits at once. Clearing also lets the same
    // contact id trigger the effect again if it is picked a second time.
    LaunchedEffect(pickedContactId) {
        // A null id means nothing has been picked or the previous pick was already consumed.
        val id = pickedContactId ?: return@LaunchedEffect
        // If the repository finds no contact for the id, no event is sent. The key is still
        // cleared below, so the pick is simply dropped.
        contactRepository.getById(id)?.let { viewModel.onEvent(TransactionFormUiEvent.ContactSelected(it)) }
        // The cast fixes the type argument of set to Long. Because the key is cleared, re-entering
        // this composition later does not re-apply an old pick from saved state.
        backStackEntry.savedStateHandle["picked_contact_id"] = null as Long?
    }
    // Both picker callbacks read the view model's current uiState at click time rather than the
    // route's type value. The operator label is matched to Operator names ignoring case. With no
    // selected profile or an unmatched label, the picker receives a null operator, and a null
    // country when there is no profile.
    TransactionFormScreen(
        viewModel = viewModel,
        onBack = { navController.popBackStack() },
        onCancel = { navController.popBackStack() },
        // If a network profile is selected, pass its country/operator to the
        // picker; the transaction type drives the contact restriction.
        onPickContact = {
            val selected = viewModel.uiState.value.selectedProfile
            val operator = selected?.operatorLabel
                ?.let { label -> Operator.entries.firstOrNull { it.name.equals(label, true) } }
            val restrict = viewModel.uiState.value.transactionType.contactPickerRestriction()
            navController.navigate(
                Screen.ContactPicker.createRoute(
                    country = selected?.country,
                    operator = operator,
                    allowedTypes = restrict
                )
            )
        },
        // Picker without a country/operator filter.
        onPickContactWithoutProfile = {
            val restrictNoProfile = viewModel.uiState.value.transactionType.contactPickerRestriction()
            navController.navigate(
                Screen.ContactPicker.createRoute(
                    country = null,
                    operator = null,
                    allowedTypes = restrictNoProfile
                )
            )
        },
        onNavigateToDeviceLogin = {
            navController.navigate(Screen.DeviceLogin.route) {
                // Clears the whole back stack, whatever is on it, so back from device login
                // cannot return to this form.
                popUpTo(navController.graph.id) { inclusive = true }
            }
        },
        // Navigate to the Network & SIM settings screen.
        onNavigateToSimSettings = { navController.navigate(Screen.SettingsNetworksSim.route) }
    )
}
