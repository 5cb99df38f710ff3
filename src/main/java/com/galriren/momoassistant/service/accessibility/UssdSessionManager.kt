package com.galriren.momoassistant.service.accessibility

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Marqueur stocké à la place du texte observé pendant une saisie de PIN. */
const val PIN_ENTRY_REDACTED_MARKER = "<masqu\u00e9:pin_entry>"

/**
 * **Source unique de vérité mutable** de la session USSD. Seule classe autorisée à
 * muter l’état ; les observateurs lui envoient des [UssdSessionCommand] via
 * [apply].
 *
 * API de commandes utilisée par les observateurs :
 * [requestCancellation] / [consumeCancellation], [lockPackage], [markExpectingResult],
 * [clearAwaitingPinInput], [recordObservedText], [apply].
 */
class UssdSessionManager {

    private val mutableState = MutableStateFlow(UssdSessionSnapshot(UssdSessionState.IDLE))
    val state: StateFlow<UssdSessionSnapshot> = mutableState.asStateFlow()

    /** Identifiant de la session courante (null avant la première session). */
    private val sessionIdRef = AtomicReference<String?>(null)
    val currentSessionId: String? get() = sessionIdRef.get()

    /** Observabilité UI : dernier texte DIAGNOSTIC observé (durant la session). */
    private val mutableLastObservedText = MutableStateFlow<String?>(null)
    val lastObservedTextFlow: StateFlow<String?> = mutableLastObservedText.asStateFlow()

    private val mutableLastInputFieldText = MutableStateFlow<String?>(null)

    /** Package de la session en cours (verrou de package). */
    private val lockedPackageRef = AtomicReference<String?>(null)
    /** Demande d'annulation consommée une seule fois. */
    private val cancellationRequestedRef = AtomicBoolean(false)
    /** Vrai quand un résultat réseau est attendu. */
    private val expectingResultRef = AtomicBoolean(false)
    /** Vrai tant qu'on sait que le champ USSD est un champ PIN (valeur secrète). */
    private val awaitingPinInputRef = AtomicBoolean(false)

    /** Accesseurs des données de session. */
    val currentState: UssdSessionState get() = mutableState.value.state
    val lastObservedText: String? get() = mutableLastObservedText.value
    val lastInputFieldText: String? get() = mutableLastInputFieldText.value
    val lockedPackage: String? get() = lockedPackageRef.get()
    val awaitingPinInput: Boolean get() = awaitingPinInputRef.get()

    fun requestCancellation() { cancellationRequestedRef.set(true) }

    /**
     * compareAndSet makes exactly one caller see true per request.
     */
    fun consumeCancellation(): Boolean = cancellationRequestedRef.compareAndSet(true, false)

    /**
     * A null package is ignored, so it never clears the lock. Only start() resets it.
     */
    fun lockPackage(packageName: String?) { packageName?.let { lockedPackageRef.set(it) } }

    fun markExpectingResult() { expectingResultRef.set(true) }

    fun markAwaitingPinInput() { awaitingPinInputRef.set(true) }

    fun clearAwaitingPinInput() { awaitingPinInputRef.set(false) }

    fun clearLastInputFieldText() { mutableLastInputFieldText.value = null }

    /** Stocke le texte DIAGNOSTIC observé ; le remplace par un marqueur si PIN. */
    fun recordObservedText(text: String) {
        if (text.isBlank()) return
        // The redaction is decided when the text is recorded, so text captured while the PIN flag
        // is set is kept only as the marker. Blank text never overwrites the last value.
        val safe = if (awaitingPinInputRef.get()) PIN_ENTRY_REDACTED_MARKER else text
        val previous = mutableLastObservedText.value
        mutableLastObservedText.value = safe
        // Logs only on change, so repeated identical events add no log lines.
        if (previous != safe) Log.d(TAG, "Current USSD text: \"$safe\"")
    }

    /** Amorce une nouvelle session depuis IDLE ou depuis un état terminal. */
    fun start(sessionId: String) {
        while (true) {
            val current = mutableState.value
            if (current.state != UssdSessionState.IDLE && !current.state.isTerminal()) {
                Log.w(TAG, "start() ignoré — état courant non-terminal/non-IDLE: ${current.state} rev=${current.revision}")
                return
            }
            // Shortened for the log only; the full id is stored.
            val sid = sessionId.take(8)
            Log.d(TAG, "SESSION START $sid… état précédent=${current.state} → WAITING_FOR_DIALOG rev=${current.revision + 1}")
            sessionIdRef.set(sessionId)
            mutableLastObservedText.value = null
            mutableLastInputFieldText.value = null
            lockedPackageRef.set(null)
            cancellationRequestedRef.set(false)
            expectingResultRef.set(false)
            awaitingPinInputRef.set(false)
            val next = UssdSessionSnapshot(UssdSessionState.WAITING_FOR_DIALOG, current.revision + 1)
            // Side fields are reset before the CAS. On a lost race the loop rereads the state and
            // returns if it is no longer IDLE or terminal.
            if (mutableState.compareAndSet(current, next)) return
        }
    }

    /** Applique une commande selon la matrice de transitions. Les commandes inapplicables sont ignorées. */
    fun apply(command: UssdSessionCommand) {
        // Stored before the transition check, so it updates even when the state is not
        // WAITING_FOR_INPUT.
        if (command is UssdSessionCommand.InputObserved) {
            mutableLastInputFieldText.value = command.text
        }
        while (true) {
            val current = mutableState.value
            // An inapplicable command leaves state and revision untouched. A lost CAS recomputes
            // from the fresh state.
            val next = transition(current.state, command) ?: return
            val proposed = UssdSessionSnapshot(next, current.revision + 1)
            if (mutableState.compareAndSet(current, proposed)) {
                if (next.isTerminal()) {
                    Log.d(TAG, "SESSION END cmd=$command ${current.state} → $next rev=${proposed.revision}")
                }
                return
            }
        }
    }

    /** Matrice de transitions. Retourne null si la commande est inapplicable. */
    private fun transition(state: UssdSessionState, cmd: UssdSessionCommand): UssdSessionState? =
        when (cmd) {
            is UssdSessionCommand.DialogObserved -> when (state) {
                // A dialog shown after a network response loops back to WAITING_FOR_INPUT for the
                // next menu step.
                UssdSessionState.WAITING_FOR_DIALOG,
                UssdSessionState.WAITING_FOR_SIM_SELECTION,
                UssdSessionState.WAITING_FOR_NETWORK_RESPONSE -> UssdSessionState.WAITING_FOR_INPUT
                else -> null
            }
            is UssdSessionCommand.InputObserved ->
                if (state == UssdSessionState.WAITING_FOR_INPUT)
                    // A self-transition still bumps the revision, so collectors see a new
                    // snapshot.
                    UssdSessionState.WAITING_FOR_INPUT else null
            is UssdSessionCommand.ActionObserved ->
                if (state == UssdSessionState.WAITING_FOR_INPUT && expectingResultRef.get())
                    // This is ignored unless markExpectingResult() was called; only start() clears
                    // that flag.
                    UssdSessionState.WAITING_FOR_RESULT else null
            UssdSessionCommand.SimPickerObserved ->
                if (state == UssdSessionState.WAITING_FOR_INPUT)
                    UssdSessionState.WAITING_FOR_SIM_SELECTION else null
            UssdSessionCommand.ValueSubmitted ->
                if (state == UssdSessionState.WAITING_FOR_INPUT)
                    UssdSessionState.WAITING_FOR_NETWORK_RESPONSE else null
            UssdSessionCommand.DialogClosed -> when (state) {
                UssdSessionState.WAITING_FOR_DIALOG -> UssdSessionState.CANCELLED_BY_USER
                // Closing the SIM picker returns to waiting for the dialog instead of ending the
                // session.
                UssdSessionState.WAITING_FOR_SIM_SELECTION -> UssdSessionState.WAITING_FOR_DIALOG
                UssdSessionState.WAITING_FOR_NETWORK_RESPONSE -> UssdSessionState.SESSION_LOST
                UssdSessionState.WAITING_FOR_RESULT -> UssdSessionState.SESSION_COMPLETED
                else -> null
            }
            // Terminal states absorb Timeout, UserCancelled and ResultClassified, so the first
            // terminal outcome wins.
            UssdSessionCommand.Timeout ->
                if (state.isTerminal() || state == UssdSessionState.IDLE) null else UssdSessionState.TIMED_OUT
            UssdSessionCommand.UserCancelled ->
                if (state.isTerminal() || state == UssdSessionState.IDLE) null else UssdSessionState.CANCELLED_BY_USER
            UssdSessionCommand.ResultClassified ->
                if (state.isTerminal() || state == UssdSessionState.IDLE) null else UssdSessionState.SESSION_COMPLETED
        }

    private companion object {
        const val TAG = "TgaUssdSession"
    }
}
