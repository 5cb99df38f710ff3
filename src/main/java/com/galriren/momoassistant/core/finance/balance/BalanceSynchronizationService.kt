package com.galriren.momoassistant.core.finance.balance

import android.util.Log
import com.galriren.momoassistant.core.finance.records.ExecutionRecordEngine
import com.galriren.momoassistant.domain.usecase.ExternalTransactionDetectionTrigger
import com.galriren.momoassistant.domain.usecase.IncomingTransferDetectionTrigger
import com.galriren.momoassistant.domain.usecase.PendingReconciliationTrigger
import com.galriren.momoassistant.service.accessibility.UssdSessionManager
import com.galriren.momoassistant.service.accessibility.UssdSessionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * Sole owner of balance synchronization orchestration.
 *
 * Coordinates reconciliation, detection, balance recomputation, staleness evaluation, and
 * mirrored balance publication as a single ordered synchronization attempt.  Public [onTriggered]
 * callers are serialized through a [Mutex]; a trigger arriving while a sync is in-flight is stored
 * as the pending trigger instead of launching a second concurrent run (latest-trigger-wins coalescing).
 *
 * ### Ordered attempt pipeline
 * ```
 * Trigger received (snapshotFlow, public onTriggered)
 *   1. Try to acquire [syncMutex]; if not acquired → store pending trigger, return (coalesced).
 *   2. Skip entire attempt if the USSD session is neither idle nor terminal.
 *   3. Emit BalanceSyncEvent.Started.
 *   4. For STARTUP / NETWORK_RECOVERY / PERIODIC triggers run reconciliation, incoming
 *      transfer detection and external transaction detection.
 *        • PERIODIC recomputes only when any of these produced work.
 *        • All other triggers always recompute.
 *   5. Recompute balance, or refresh staleness only.
 *   6. Publish [BalanceState] with incremented revision.
 *   7. Recompute or refresh per-wallet states.
 *   8. Emit BalanceSyncEvent.Republished.
 *   9. Drain the pending trigger (loop) if another trigger arrived, then release the mutex.
 * ```
 *
 * ### Staleness
 * [BalanceState.isStale] is set when no balance has ever been verified or when
 * `clock() - lastVerifiedAtMillis > staleAfterMillis`.
 *
 * ### Revision
 * Every published state increments [revision] atomically; states produced here carry
 * `isPresented = false`.
 *
 * @property balanceEngine             Supplies verified snapshots.
 * @property executionRecordEngine     Supplies active reservations for hold subtraction.
 * @property pendingReconciliationTrigger Provides [PendingReconciliationTrigger.reconcileAllPending].
 * @property incomingTransferDetectionTrigger Backstop for incoming transfers.
 * @property externalTransactionDetectionTrigger Detection of external MoMo transactions.
 * @property ussdSessionManager        Provides the current [UssdSessionState] for the dial guard.
 * @property scope                     Coroutine scope that owns the snapshotFlow collector.
 * @param staleAfterMillis             Window after which a verified balance is stale (default 30 min).
 * @param clock                        Time source (default: [System.currentTimeMillis]).
 * @param onEvent                      Diagnostic event callback (default: no-op).
 * @param walletBalanceProvider        Supplies per-wallet snapshots.
 */
class BalanceSynchronizationService(
    private val balanceEngine: BalanceEngine,
    private val executionRecordEngine: ExecutionRecordEngine,
    private val pendingReconciliationTrigger: PendingReconciliationTrigger,
    private val incomingTransferDetectionTrigger: IncomingTransferDetectionTrigger,
    private val externalTransactionDetectionTrigger: ExternalTransactionDetectionTrigger,
    private val ussdSessionManager: UssdSessionManager,
    private val scope: CoroutineScope,
    private val staleAfterMillis: Long = STALE_AFTER_MILLIS_DEFAULT,
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val onEvent: (BalanceSyncEvent) -> Unit = {},
    private val walletBalanceProvider: WalletBalanceProvider = EmptyWalletBalanceProvider,
) {
    private companion object {
        const val TAG = "TgaBalanceSync"

        /** Default staleness window: 30 minutes. */
        const val STALE_AFTER_MILLIS_DEFAULT: Long = 30L * 60_000L

        /**
         * Terminal [UssdSessionState] values that do not block a sync.
         * Any other state except IDLE blocks the sync entirely.
         */
        val MIRRORED_TERMINAL_STATES = setOf(
            UssdSessionState.SESSION_COMPLETED,
            UssdSessionState.FAILED,
            UssdSessionState.TIMED_OUT,
            UssdSessionState.CANCELLED_BY_USER,
            UssdSessionState.SESSION_LOST,
        )
    }

    // ── State ──────────────────────────────────────────────────────────────────

    /** Monotonically increasing revision counter; starts from 0. */
    private val revisionCounter = AtomicLong(0)

    /** Current aggregate balance state. */
    private val _state = MutableStateFlow(
        BalanceState.unknown(nowMillis = clock(), revision = revisionCounter.get()),
    )

    /** Public, hot stream of the current [BalanceState]. */
    val state: StateFlow<BalanceState> = _state.asStateFlow()

    /**
     * Per-wallet [BalanceState] map keyed by wallet [simId].
     * Recomputed or refreshed on every sync attempt alongside [state].
     * Empty until the first sync attempt publishes wallet states.
     */
    private val _walletStates = MutableStateFlow<Map<String, BalanceState>>(emptyMap())

    /** Hot stream of per-wallet balance states for multi-wallet display. */
    val walletStates: StateFlow<Map<String, BalanceState>> = _walletStates.asStateFlow()

    // ── Synchronization ────────────────────────────────────────────────────────

    /** Mutex ensuring exactly one synchronization attempt runs at a time. */
    private val syncMutex = Mutex()

    /**
     * Trigger stored when one arrives while a sync is in-flight.
     * The running sync drains this after finishing, implementing latest-trigger-wins
     * coalescing: intermediate triggers merge into one follow-up run.
     */
    private val pendingTrigger = AtomicReference<BalanceSyncTrigger?>(null)

    // ── snapshotFlow subscription lifecycle ───────────────────────────────────

    /** Guards the one-time [start] subscription to [BalanceEngine.snapshotFlow]. */
    private var subscribed = false

    /**
     * Subscribes to [BalanceEngine.snapshotFlow] to observe snapshot publications.
     *
     * Idempotent: subsequent calls are no-ops.
     */
    fun start() {
        // The flag is set before the collector launches, so a repeated call returns without a
        // second subscription.
        if (subscribed) return
        subscribed = true

        scope.launch {
            // Null snapshots are ignored. Every non-null one becomes a SNAPSHOT_UPDATED trigger
            // and so always takes the full recompute path.
            balanceEngine.snapshotFlow.collect { snapshot ->
                if (snapshot != null) onTriggered(BalanceSyncTrigger.SNAPSHOT_UPDATED)
            }
        }
    }

    // ── Public trigger entry point ─────────────────────────────────────────────

    /**
     * Entry point called by lifecycle and listener triggers.
     *
     * Coalescing logic:
     * - If no sync is running: acquire the mutex, run immediately.
     * - If a sync is already running: set [pendingTrigger] and return immediately.
     *   After [runSync] completes, the running call drains [pendingTrigger] in a
     *   loop so latest-trigger-wins coalescing is enforced.
     */
    suspend fun onTriggered(trigger: BalanceSyncTrigger) {
        // tryLock does not wait: a caller arriving mid-run overwrites any earlier pending trigger
        // and returns at once. Only the latest survives, so a STARTUP stored and then replaced by
        // SNAPSHOT_UPDATED never gets its reconciliation pass.
        if (!syncMutex.tryLock()) {
            pendingTrigger.set(trigger)
            logEvent(BalanceSyncEvent.Skipped(trigger = trigger, reason = "coalesced into in-flight sync", occurredAtMillis = clock()))
            return
        }
        try {
            runSync(trigger)
            // drain pending trigger set by concurrent callers (latest wins)
            var next = pendingTrigger.getAndSet(null)
            // Drained runs execute while the mutex is still held, so triggers stored during a
            // drained run are picked up by the next loop iteration.
            while (next != null) {
                runSync(next)
                next = pendingTrigger.getAndSet(null)
            }
        } finally {
            // finally releases the lock even when runSync throws. The exception reaches this
            // caller, and a trigger already stored stays pending until a later caller takes the
            // lock.
            syncMutex.unlock()
        }
        // A trigger stored between the last drain check and unlock is picked up here.
        pendingTrigger.getAndSet(null)?.let { onTriggered(it) }
    }

    // ── Internal synchronization pipeline ─────────────────────────────────────

    /**
     * Runs one full ordered synchronization attempt. Caller must hold [syncMutex].
     */
    private suspend fun runSync(trigger: BalanceSyncTrigger) {
        // Step 1: Guard — skip entire attempt if a dial is in progress.
        if (isDialInFlight()) {
            // A skipped attempt publishes nothing and bumps no revision. The trigger is not stored
            // for retry, so it is dropped.
            logEvent(BalanceSyncEvent.Skipped(trigger = trigger, reason = "dial in flight", occurredAtMillis = clock()))
            return
        }

        logEvent(BalanceSyncEvent.Started(trigger = trigger, occurredAtMillis = clock()))

        // Step 2: Reconciliation and detection run only for lifecycle triggers
        // (STARTUP / NETWORK_RECOVERY / PERIODIC). Every non-periodic trigger recomputes.
        var runDetection = trigger != BalanceSyncTrigger.PERIODIC
        val shouldRunReconciliation = trigger == BalanceSyncTrigger.STARTUP ||
            trigger == BalanceSyncTrigger.NETWORK_RECOVERY ||
            trigger == BalanceSyncTrigger.PERIODIC

        if (shouldRunReconciliation) {
            // Reconciliation and both detections run in sequence. An exception from any of them
            // ends the attempt before publication, leaving the previous state and wallet states in
            // place.
            val summary = pendingReconciliationTrigger.reconcileAllPending()
            logEvent(
                BalanceSyncEvent.ReconciliationRan(
                    trigger = trigger,
                    resolvedCount = summary.resolvedCount,
                    totalPending = summary.totalPending,
                    occurredAtMillis = clock(),
                ),
            )
            val incomingSummary = incomingTransferDetectionTrigger.detectForSync()
            val externalSummary = externalTransactionDetectionTrigger.detectForSync()
            // totalPending is not counted, only resolved items and newly found events. Example:
            // resolved 0, incoming 0, external 2 gives true, so a PERIODIC tick recomputes.
            val hadDetectionWork =
                summary.resolvedCount > 0 ||
                    incomingSummary.newEventsCount > 0 ||
                    externalSummary.newTransactionsCount > 0
            // Periodic ticks only recompute balance when reconciliation or detection found work.
            runDetection = trigger != BalanceSyncTrigger.PERIODIC || hadDetectionWork
        }

        // Step 3: Balance recompute or staleness-only refresh.
        val newState = if (runDetection) recompute() else refreshStalenessOnly()

        // Step 4: Atomic publication.
        val published = publish(newState)

        // Step 5: Per-wallet balance recompute and publication.
        val walletNow = clock()
        val newWalletStates = if (runDetection) {
            // Runs after publish, so each wallet state carries the same revision as the aggregate
            // state just published.
            recomputeWallets(walletNow)
        } else {
            // Copied wallet states keep whatever revision they had, so after a staleness-only
            // refresh their revision lags the aggregate state's. If no recompute has populated the
            // map yet, it stays empty.
            refreshWalletStalenessOnly(walletNow)
        }
        // The map is replaced wholesale, so a wallet that lost its simId or disappeared from the
        // provider drops out.
        _walletStates.value = newWalletStates

        logEvent(
            BalanceSyncEvent.Republished(
                trigger = trigger,
                source = published.lastVerifiedSource,
                state = published,
                occurredAtMillis = clock(),
            ),
        )
    }

    // ── Balance computation ────────────────────────────────────────────────────

    /**
     * Recomputes [BalanceState] from the current snapshot and active reservations.
     * Returns an unknown state if no snapshot exists yet.
     */
    private suspend fun recompute(): BalanceState {
        val now = clock()
        // With no snapshot yet, the unknown state is still published and replaces any earlier
        // aggregate state.
        val snapshot = balanceEngine.current()
            ?: return BalanceState.unknown(nowMillis = now, revision = revisionCounter.get())

        val reservations = executionRecordEngine.allActiveReservations()
        val payload = ProjectedBalanceCalculator.compute(
            snapshot = snapshot,
            activeReservations = reservations,
            nowMillis = now,
        )

        val stale = isStale(snapshot.verifiedAtMillis)
        // This revision is provisional. publish replaces it with the incremented value.
        return BalanceState(
            simId = payload.simId,
            verifiedBalance = payload.verifiedBalance,
            heldAmount = payload.heldAmount,
            availableBalance = payload.availableBalance,
            confidence = payload.confidence,
            simAttributionConfidence = payload.simAttributionConfidence,
            lastVerifiedAtMillis = snapshot.verifiedAtMillis,
            lastVerifiedSource = snapshot.source,
            evaluatedAtMillis = now,
            isPresented = false,
            isStale = stale,
            revision = revisionCounter.get(),
        )
    }

    /**
     * Updates [BalanceState.evaluatedAtMillis] and [BalanceState.isStale] on the current
     * state without recomputing projected balances.
     */
    private fun refreshStalenessOnly(): BalanceState {
        // Balances, source and revision are carried over unchanged from the last published state.
        // Only the evaluation time and staleness change.
        val existing = _state.value
        return existing.copy(
            evaluatedAtMillis = clock(),
            isPresented = false,
            isStale = isStale(existing.lastVerifiedAtMillis),
        )
    }

    /**
     * Computes [BalanceState] for every wallet with an associated SIM,
     * scoped to reservations for that wallet's [simId].
     */
    private suspend fun recomputeWallets(now: Long): Map<String, BalanceState> {
        val result = mutableMapOf<String, BalanceState>()
        for (entry in walletBalanceProvider.getAll()) {
            // Wallets without a SIM get no state. If two entries share a simId, the later one
            // overwrites the earlier.
            val simId = entry.simId ?: continue
            // These reservations are scoped to this SIM, whereas the aggregate recompute subtracts
            // all active reservations.
            val reservations = executionRecordEngine.activeReservations(simId)
            val payload = ProjectedBalanceCalculator.compute(
                snapshot = entry,
                activeReservations = reservations,
                nowMillis = now,
            )
            val stale = isStale(entry.verifiedAtMillis)
            result[simId] = BalanceState(
                simId = payload.simId,
                verifiedBalance = payload.verifiedBalance,
                heldAmount = payload.heldAmount,
                availableBalance = payload.availableBalance,
                confidence = payload.confidence,
                simAttributionConfidence = payload.simAttributionConfidence,
                lastVerifiedAtMillis = entry.verifiedAtMillis,
                lastVerifiedSource = entry.source,
                evaluatedAtMillis = now,
                isPresented = false,
                isStale = stale,
                revision = revisionCounter.get(),
            )
        }
        return result
    }

    /**
     * Updates [BalanceState.isStale] and [BalanceState.evaluatedAtMillis] on every
     * per-wallet [BalanceState] without recomputing projected balances.
     */
    private fun refreshWalletStalenessOnly(now: Long): Map<String, BalanceState> =
        _walletStates.value.mapValues { (_, state) ->
            state.copy(
                evaluatedAtMillis = now,
                isPresented = false,
                isStale = isStale(state.lastVerifiedAtMillis),
            )
        }

    /**
     * Returns true when no balance has been verified or the last verification is older
     * than [staleAfterMillis] relative to the current clock.
     */
    private fun isStale(lastVerifiedAtMillis: Long?): Boolean {
        // A state with no verification time is always stale.
        if (lastVerifiedAtMillis == null) return true
        // Example with the 1_800_000 ms default: verified at 1_000_000 and now 2_800_000 is
        // exactly at the window, so not stale; one millisecond later it is stale. A clock earlier
        // than the verification time yields a negative age and is not stale.
        return clock() - lastVerifiedAtMillis > staleAfterMillis
    }

    // ── Dial guard ─────────────────────────────────────────────────────────────

    /**
     * Returns true when the USSD session is neither idle nor in a terminal state.
     *
     * Inspects [UssdSessionManager.currentState] synchronously.
     */
    private fun isDialInFlight(): Boolean {
        val state = ussdSessionManager.currentState
        // Any state other than IDLE or the terminal set blocks the sync, including states added to
        // UssdSessionState later.
        return state != UssdSessionState.IDLE && state !in MIRRORED_TERMINAL_STATES
    }

    // ── Publication ───────────────────────────────────────────────────────────

    /**
     * Atomically increments the revision counter, assigns the new revision to [state],
     * and publishes it via [_state].  Returns the published value.
     */
    private fun publish(state: BalanceState): BalanceState {
        // The initial state holds revision 0 and the counter is only incremented here, so the
        // first published state has revision 1 and each later one is strictly higher.
        val published = state.copy(revision = revisionCounter.incrementAndGet())
        _state.value = published
        return published
    }

    // ── Diagnostics ────────────────────────────────────────────────────────────

    private fun logEvent(event: BalanceSyncEvent) {
        Log.d(TAG, event.toString())
        // onEvent runs inline on the syncing coroutine with the mutex held. A slow or throwing
        // callback delays or aborts the attempt.
        onEvent(event)
    }
}
