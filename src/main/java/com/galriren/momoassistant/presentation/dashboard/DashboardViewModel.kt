/*
 * Feeds the dashboard screen with one `uiState` flow, built by layering the resolved owner name
 * and the gateway migration state over a base state. That base state merges today's transaction
 * summary, recent transactions and per-wallet cards. The wallet cards come from
 * `buildDashboardWallets`, which joins wallet profiles, synchronized balance states and stored
 * transactions within today's local day bounds. Device trust reports go to a separate flow,
 * written by a one-off load, by observer callbacks registered in `init` and removed in
 * `onCleared`, and by manual refresh. Gateway migration is started by the user. Its result decides
 * whether the offer is hidden, kept with an error, or left marked as running.
 */
package com.galriren.momoassistant.presentation.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.core.finance.balance.BalanceState
import com.galriren.momoassistant.core.finance.balance.BalanceSynchronizationService
import com.galriren.momoassistant.core.security.trust.DeviceTrustEvent
import com.galriren.momoassistant.core.security.trust.DeviceTrustObserver
import com.galriren.momoassistant.core.security.trust.DeviceTrustReport
import com.galriren.momoassistant.core.security.trust.DeviceTrustService
import com.galriren.momoassistant.core.sim.SimInfoProvider
import com.galriren.momoassistant.core.utils.extractMtnAvailableAmount
import com.galriren.momoassistant.core.utils.toCurrencyFormat
import com.galriren.momoassistant.core.wallet.ActiveWalletContext
import com.galriren.momoassistant.data.local.prefs.PrivacyModePrefs
import com.galriren.momoassistant.domain.model.ActiveWalletProfile
import com.galriren.momoassistant.domain.model.Transaction
import com.galriren.momoassistant.domain.model.TransactionStatus
import com.galriren.momoassistant.domain.model.TransactionType
import com.galriren.momoassistant.domain.model.TreasuryClassification
import com.galriren.momoassistant.domain.model.classifyTreasury
import com.galriren.momoassistant.domain.model.security.MigrationResult
import com.galriren.momoassistant.domain.model.sim.SimSelectionResult
import com.galriren.momoassistant.domain.repository.ActiveWalletProfileRepository
import com.galriren.momoassistant.domain.repository.DeviceOwnerRepository
import com.galriren.momoassistant.domain.repository.TransactionRepository
import com.galriren.momoassistant.domain.repository.UserRepository
import com.galriren.momoassistant.domain.repository.security.GatewayMigrationStore
import com.galriren.momoassistant.domain.usecase.security.MigrateToGatewayKeystoreUseCase
import java.util.Calendar
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val transactionRepository: TransactionRepository,
    private val activeWalletProfileRepository: ActiveWalletProfileRepository,
    private val activeWalletContext: ActiveWalletContext,
    private val simInfoProvider: SimInfoProvider,
    private val deviceOwnerRepository: DeviceOwnerRepository,
    private val userRepository: UserRepository,
    // One-time gateway keystore migration.
    private val gatewayMigrationPrefs: GatewayMigrationStore,
    private val migrateToGatewayKeystoreUseCase: MigrateToGatewayKeystoreUseCase,
    // Device trust state shown on the dashboard.
    private val deviceTrustService: DeviceTrustService,
    private val privacyModePrefs: PrivacyModePrefs,
    private val balanceSynchronizationService: BalanceSynchronizationService,
) : ViewModel() {

    companion object {
        /**
         * Types removed from the recent list before `take(5)`, so that list holds at most five
         * items. If more than five of the ten fetched rows have these types, fewer than five are
         * shown.
         */
        private val HIDDEN_FROM_RECENT_TRANSACTIONS = setOf(
            TransactionType.BALANCE_CHECK,
            TransactionType.COMMISSION_CHECK
        )
    }

    /**
     * Stays null until the initial load, an observer callback or a refresh writes a report.
     */
    private val _deviceTrustReport = MutableStateFlow<DeviceTrustReport?>(null)
    val deviceTrustReport: StateFlow<DeviceTrustReport?> = _deviceTrustReport.asStateFlow()

    /**
     * Only `ReportUpdated` events change the exposed report; any other event type is ignored.
     */
    private val trustObserver = object : DeviceTrustObserver {
        override fun onTrustChanged(event: DeviceTrustEvent) {
            if (event is DeviceTrustEvent.ReportUpdated) {
                _deviceTrustReport.value = event.newReport
            }
        }
    }

    /** Display name of the active device owner, once it has been resolved. */
    private val agentNameOverride = MutableStateFlow<String?>(null)

    /**
     * State of the one-time gateway migration.
     *
     *   - [available]: the migration has not been done yet, read from the migration store.
     *   - [inProgress] / [error]: in-memory state of the current migration attempt.
     */
    private data class GatewayMigrationState(
        val available: Boolean = false,
        val inProgress: Boolean = false,
        val error: String? = null,
    )

    /**
     * Starts with `available = false` until `init` reads the migration store.
     */
    private val gatewayMigrationState = MutableStateFlow(GatewayMigrationState())

    /**
     * Properties declared below this block, such as `simReady` and the flows, are initialized
     * after it runs.
     */
    init {
        deviceTrustService.registerObserver(trustObserver)

        // Resolve the active device owner's display name once. If there is none,
        // the agent name from the base state is kept.
        viewModelScope.launch {
            // If there is no active owner, no matching user or no display name, the override stays
            // null and `uiState` falls back to the base agent name.
            val ownerUserId = deviceOwnerRepository.getActiveOnce()?.userId
            if (ownerUserId != null) {
                agentNameOverride.value = userRepository.getById(ownerUserId)?.displayName
            }
        }

        // Load the current device trust report.
        viewModelScope.launch {
            _deviceTrustReport.value = deviceTrustService.getCurrentReport()
        }
        // Set synchronously rather than in a coroutine, so the first combined `uiState` already
        // carries the migration flag.
        gatewayMigrationState.value =
            GatewayMigrationState(
                available = !gatewayMigrationPrefs.isMigrated(),
            )
    }

    /**
     * Read once when the view model is built; SIM availability that changes later is not reflected
     * here.
     */
    private val simReady = simInfoProvider.getAvailableSims() is SimSelectionResult.Available

    /**
     * Wallet cards built from the wallet profiles, the synchronized balance states
     * and all transactions, bounded to the current day.
     */
    private val walletsState: Flow<List<DashboardWalletUiState>> = combine(
        activeWalletProfileRepository.observeAll(),
        balanceSynchronizationService.walletStates,
        transactionRepository.getAll()
    ) { wallets, walletStates, transactions ->
        buildDashboardWallets(wallets, walletStates, transactions, startOfTodayMillis(), endOfTodayMillis())
    }

    /**
     * `combine` emits only after all three sources have emitted once, so `isLoading` becomes false
     * only then. `automationReady` is true when any wallet profile has a PIN configured, and false
     * for an empty wallet list.
     */
    private val baseUiState: Flow<DashboardUiState> =
        combine(
            transactionRepository.getTodaySummary(),
            transactionRepository.getRecent(10),
            walletsState,
        ) { summary, recent, wallets ->
            val automationReady = wallets.any { it.profile.pinConfigured }
            DashboardUiState(
                transactionsToday = summary.count,
                volumeToday = summary.volume,
                successCount = summary.successCount,
                failedCount = summary.failedCount,
                pendingCount = summary.pendingCount,
                wallets = wallets,
                recentTransactions =
                    recent
                        .filterNot { it.transactionType in HIDDEN_FROM_RECENT_TRANSACTIONS }
                        .take(5),
                pinVerified = automationReady,
                simReady = simReady,
                isLoading = false,
            )
        }

    /**
     * Whenever the override is null, `agentFirstName` is set to null, even if the base state had
     * one. `WhileSubscribed(5000)` keeps the upstream flows running for five seconds after the
     * last collector leaves. Until the first combined value arrives, collectors see the loading
     * state.
     */
    val uiState: StateFlow<DashboardUiState> = combine(
        baseUiState,
        agentNameOverride,
        gatewayMigrationState,
    ) { state, nameOverride, migration ->
        state.copy(
            agentName = nameOverride ?: state.agentName,
            agentFirstName = nameOverride?.let { firstNameOf(it) },
            gatewayMigrationAvailable = migration.available,
            gatewayMigrationInProgress = migration.inProgress,
            gatewayMigrationError = migration.error,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = DashboardUiState(isLoading = true),
    )

    /**
     * Only flips the stored preference; nothing in this class reads it back into `uiState`.
     */
    fun onTogglePrivacyMode() {
        privacyModePrefs.toggle()
    }

    /**
     * Id of the currently active wallet profile, if any, to open the wallet carousel on.
     */
    val initialFocusedProfileId: Long? get() = activeWalletContext.current.value?.id

    /**
     * Records the settled wallet page as the focused wallet.
     */
    fun onWalletPageSettled(profileId: Long) {
        activeWalletContext.setFocused(profileId)
    }

    /**
     * The evaluated report replaces the current value directly; observer callbacks can still
     * overwrite it afterwards.
     */
    fun onRefreshDeviceTrust() {
        viewModelScope.launch {
            // Drop the cached report so evaluate() produces a fresh one.
            deviceTrustService.invalidateCache()
            _deviceTrustReport.value = deviceTrustService.evaluate()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Removes the observer registered in `init`, so the service stops calling into a cleared
        // view model.
        deviceTrustService.unregisterObserver(trustObserver)
    }

    /**
     * User-triggered gateway migration driven by `migrateToGatewayKeystoreUseCase()`:
     *
     *  - A tap while a migration is already running is ignored.
     *  - On success or when already migrated, the affordance is hidden.
     *  - On failure, the attempt ends and the reason is kept so the user can retry.
     *  - If a migration is already in progress elsewhere, the state stays in progress.
     */
    fun onMigrateGatewayClick() {
        // `inProgress` is set synchronously before the coroutine starts, so a second tap right
        // after the first is already rejected by this check.
        if (gatewayMigrationState.value.inProgress) return
        gatewayMigrationState.value =
            gatewayMigrationState.value.copy(
                inProgress = true,
                error = null,
            )
        viewModelScope.launch {
            when (val result = migrateToGatewayKeystoreUseCase()) {
                MigrationResult.Success, MigrationResult.AlreadyMigrated -> {
                    // Resetting to defaults sets `available` to false, which hides the migration
                    // offer.
                    gatewayMigrationState.value = GatewayMigrationState()
                }
                is MigrationResult.Failed -> {
                    gatewayMigrationState.value =
                        gatewayMigrationState.value.copy(
                            inProgress = false,
                            error = result.reason,
                        )
                }
                // `inProgress` stays true and nothing in this class clears it, so later taps
                // return at the guard above.
                MigrationResult.AlreadyInProgress -> {
                    gatewayMigrationState.value =
                        gatewayMigrationState.value.copy(
                            inProgress = true,
                        )
                }
            }
        }
    }

    /**
     * Uses the device's default time zone via `Calendar.getInstance()`. For example, 14:30 today
     * gives today at 00:00:00.000. The bounds are recomputed on each `walletsState` emission, so
     * the day rolls over only when an upstream flow emits again.
     */
    private fun startOfTodayMillis(): Long {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /**
     * Both bounds are inclusive in the `in` range check, so this returns 23:59:59.999 of the same
     * local day.
     */
    private fun endOfTodayMillis(): Long {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.timeInMillis
    }
}

/**
 * Produces one card per profile, in profile order. Balance state is looked up by `simIdentity`, so
 * a profile with no identity, or no entry in the map, gets null balance fields and `isBalanceStale
 * = true`. For example, a profile with two successful transactions today, an income of 100 and an
 * expense of 40, gets `dailyIncome` 100, `dailyExpense` 40 and `transactionsToday` 2.
 */
internal fun buildDashboardWallets(
    profiles: List<ActiveWalletProfile>,
    walletStates: Map<String, BalanceState>,
    allTransactions: List<Transaction>,
    startOfTodayMillis: Long,
    endOfTodayMillis: Long,
): List<DashboardWalletUiState> {
    // Filtered once before mapping, so every profile reuses the same list of today's successful
    // transactions.
    val todayTransactions = allTransactions.filter {
        it.status == TransactionStatus.SUCCESS &&
            it.createdAt in startOfTodayMillis..endOfTodayMillis
    }
    return profiles.map { profile ->
        val state = profile.simIdentity?.let { walletStates[it] }
        val walletTransactions = todayTransactions.filter { it.networkProfileId == profile.id }
        // Searches all transactions of any status and any day, and picks the latest by
        // `createdAt`; null when the profile has none.
        val commissionCheck = allTransactions
            .filter {
                it.networkProfileId == profile.id &&
                    it.transactionType == TransactionType.COMMISSION_CHECK
            }
            .maxByOrNull { it.createdAt }

        DashboardWalletUiState(
            profile = profile,
            balanceText = state?.verifiedBalance?.toCurrencyFormat(profile.currency),
            balanceCheckedAt = state?.lastVerifiedAtMillis,
            availableBalance = state?.availableBalance,
            isBalanceStale = state?.isStale ?: true,
            commissionCheckText = extractCommissionText(commissionCheck, profile.currency),
            commissionCheckedAt = commissionCheck?.createdAt,
            dailyIncome = walletTransactions.filter(::isDailyIncome).sumOf { it.amount },
            dailyExpense = walletTransactions.filter(::isDailyExpense).sumOf { it.amount },
            transactionsToday = walletTransactions.size,
        )
    }
}

/**
 * Returns null when there is no commission transaction or it has no result message; otherwise
 * parsing is delegated to `extractMtnAvailableAmount` with the commission keyword.
 */
private fun extractCommissionText(
    transaction: Transaction?,
    currencyCode: String,
): String? = transaction?.resultMessage?.extractMtnAvailableAmount(
    currencyCode = currencyCode,
    keyword = "available commission balance",
)

/**
 * A transaction classified as neither income nor expense still counts in `transactionsToday`, but
 * in neither sum.
 */
private fun isDailyIncome(transaction: Transaction): Boolean = classifyTreasury(
    transactionType = transaction.transactionType,
    externalSubtype = transaction.externalSubtype,
) == TreasuryClassification.INCOME

private fun isDailyExpense(transaction: Transaction): Boolean = classifyTreasury(
    transactionType = transaction.transactionType,
    externalSubtype = transaction.externalSubtype,
) == TreasuryClassification.EXPENSE

/**
 * Example: `"  Ama  Mensah "` is trimmed to `"Ama  Mensah"`, split on single spaces into `["Ama",
 * "", "Mensah"]`, and yields `"Ama"`. A blank name trims to `""`, splits into `[""]` and yields
 * null.
 */
internal fun firstNameOf(displayName: String): String? = displayName
    .trim()
    .split(" ")
    .firstOrNull { it.isNotBlank() }
