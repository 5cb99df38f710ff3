package com.galriren.momoassistant.core.ussd

import android.util.Log
import com.galriren.momoassistant.core.diagnostics.DiagnosticSource
import com.galriren.momoassistant.core.diagnostics.DiagnosticTraceStore
import com.galriren.momoassistant.core.security.SecurePinEraser
import com.galriren.momoassistant.domain.model.ussd.UssdFlow
import com.galriren.momoassistant.domain.model.ussd.UssdFlowStep
import com.galriren.momoassistant.service.accessibility.UssdSessionCommand
import com.galriren.momoassistant.service.accessibility.UssdSessionManager
import com.galriren.momoassistant.service.accessibility.UssdSessionState
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class UssdExecutor {

    private companion object {
        const val TAG = "TgaUssdExec"

        /** Attente courte d'un événement de session après le clic "Appeler". */
        const val CALL_OBSERVE_TIMEOUT_MS = 1500L

        const val CANCEL_BUTTON_EN = "CANCEL"
        const val CANCEL_BUTTON_FR = "ANNULER"
        /**
         * Worst case before the system Back press: 5 attempts and 4 pauses of 600ms, that is
         * 2400ms.
         */
        const val CANCEL_DISMISS_MAX_ATTEMPTS = 5
        const val CANCEL_DISMISS_RETRY_DELAY_MS = 600L

        /** Intervalle de scrutation pendant l'attente du résultat. */
        const val CAPTURE_RESULT_POLL_MS = 200L

        /**
         * Maximum wait for the agent to confirm the recipient before the PIN is sent.
         */
        const val CONFIRM_RECIPIENT_TIMEOUT_MS = 60000L

        /**
         * Délai laissé au composeur pour s'ouvrir et afficher le bouton "Appeler" avant
         * le premier clic.
         */
        const val DIALER_OPEN_DELAY_MS = 2500L

        const val DIAL_TIMEOUT_MS = 15000L
        /**
         * Used both for waitForInputField and for the response wait after a submission, so one
         * value step can take up to 120000ms.
         */
        const val INPUT_TIMEOUT_MS = 60000L
        const val PIN_ECHO_SETTLE_DELAY_MS = 800L
        const val RESULT_TIMEOUT_MS = 30000L
        /**
         * Worst case: 5 clicks and 4 pauses of 600ms, then up to DIAL_TIMEOUT_MS waiting for
         * input.
         */
        const val SIM_CLICK_MAX_ATTEMPTS = 5
        const val SIM_CLICK_RETRY_DELAY_MS = 600L

        /** Ligne d'option numérotée d'un menu USSD, ex. "1) ...". */
        val NUMBERED_OPTION_PATTERN = Regex("""^\d+\)\s*.+""")

        /** Libellés de bouton essayés pour fermer un dialog USSD. */
        val DIALOG_DISMISS_BUTTONS = listOf(
            CANCEL_BUTTON_FR, CANCEL_BUTTON_EN, "OK", "FERMER", "CLOSE", "RETOUR", "BACK",
        )
    }

    /**
     * Exécute le flow [flow] step par step. Chaque step fait progresser la [UssdSessionManager].
     *
     * @param responseParser Parseur injecté. `DefaultUssdResponseParser` par défaut.
     * @param diagnosticTraceStore Trace non sensible (CHK-13, CHK-14), optionnelle. Aucun PIN.
     */
    suspend fun execute(
        flow: UssdFlow,
        sessionId: String,
        dispatcher: UssdActionDispatcher,
        sessionManager: UssdSessionManager,
        pinChannel: PinHandoffChannel,
        context: UssdExecutionContext,
        debugTrace: UssdDebugTrace? = null,
        confirmRecipient: (suspend (maskedRecipient: String) -> Boolean)? = null,
        responseParser: UssdResponseParser = DefaultUssdResponseParser,
        diagnosticTraceStore: DiagnosticTraceStore? = null,
    ): UssdExecutionResult {
        debugTrace?.reset(sessionId)
        // Aucun texte n'a encore été capturé avant une soumission au début du flow
        val preSubmissionTextRef = MutableTextRef()
        // Holds the first non-null step outcome; the break then skips all later steps.
        var stepFailure: UssdExecutionResult? = null
        try {
            for ((stepIndex, step) in flow.steps.withIndex()) {
                val stepStartMs = System.currentTimeMillis()
                val stateBeforeStep = sessionManager.currentState
                Log.d(TAG, "▶ step[$stepIndex] ${stepLabel(step)} | state=$stateBeforeStep " +
                        "rev=${sessionManager.state.value.revision}")

                val outcome = executeStep(
                    step, sessionId, dispatcher, sessionManager,
                    pinChannel, context, debugTrace, confirmRecipient, responseParser,
                    diagnosticTraceStore, preSubmissionTextRef,
                )
                val stepDuration = System.currentTimeMillis() - stepStartMs
                if (outcome != null) {
                    Log.d(TAG, "✗ step[$stepIndex] ${stepLabel(step)} → $outcome (${stepDuration}ms)")
                    stepFailure = outcome
                    break
                }
                Log.d(TAG, "✓ step[$stepIndex] ${stepLabel(step)} → next (${stepDuration}ms) " +
                        "state=${sessionManager.currentState}")
            }
        } finally {
            // Timeout is applied on every exit: normal end, a failed step, an exception or
            // cancellation. The state read just below is the state after this command.
            sessionManager.apply(UssdSessionCommand.Timeout)
        }
        // Priority: the first failing step, then the terminal session state, then Failed when the
        // state is not terminal.
        val finalResult = stepFailure
            ?: mapTerminalState(sessionManager.currentState)
            ?: UssdExecutionResult.Failed
        debugTrace?.recordFinalResult(finalResult.toString())
        return finalResult
    }

    /**
     * Returns null to go on to the next step, or a result that ends the flow.
     */
    private suspend fun executeStep(
        step: UssdFlowStep,
        sessionId: String,
        dispatcher: UssdActionDispatcher,
        sessionManager: UssdSessionManager,
        pinChannel: PinHandoffChannel,
        context: UssdExecutionContext,
        debugTrace: UssdDebugTrace?,
        confirmRecipient: (suspend (String) -> Boolean)? = null,
        responseParser: UssdResponseParser = DefaultUssdResponseParser,
        diagnosticTraceStore: DiagnosticTraceStore? = null,
        preSubmissionTextRef: MutableTextRef,
    ): UssdExecutionResult? {
        // Annulation demandée par l'agent, vérifiée avant toute action du step.
        checkCancellation(dispatcher, sessionManager)?.let { return it }

        // There is no else branch, so a new UssdFlowStep subtype needs a branch here and in
        // stepLabel.
        return when (step) {
            is UssdFlowStep.Dial -> {
                debugTrace?.recordStep(UssdDebugStep(stepLabel(step)))
                // The session starts before the revision snapshot, so the baseline belongs to this
                // session.
                sessionManager.start(sessionId)
                val stateBeforeDial = sessionManager.state.value
                dispatcher.dial(step.ussdCode)
                Log.d(TAG, "  dial(${step.ussdCode}) lancé, attente ${DIALER_OPEN_DELAY_MS}ms pour le composeur")

                // Laisser le composeur s'ouvrir et présenter le bouton "Appeler" avant le clic.
                kotlinx.coroutines.delay(DIALER_OPEN_DELAY_MS)

                val clicked = dispatcher.click()
                Log.d(TAG, "  click Appeler → $clicked")
                if (!clicked) {
                    Log.w(TAG, "  click Appeler ECHEC — Dial abandonné, aucun step suivant exécuté")
                    return UssdExecutionResult.Failed
                }

                // Attente courte d'un événement de session consécutif au clic "Appeler".
                val event = withTimeoutOrNull(CALL_OBSERVE_TIMEOUT_MS) {
                    // state is a StateFlow, so `first` also sees an event that arrived between the
                    // dial and this call. Comparing revisions catches an event even when the state
                    // value itself is unchanged.
                    sessionManager.state.first { it.revision > stateBeforeDial.revision }
                }
                if (event != null) {
                    Log.d(TAG, "  event naturel → state=${event.state} rev=${event.revision}")
                    // mapTerminalState gives null for a non-terminal state, so a normal dialog
                    // event continues the flow and a terminal event ends it.
                    return mapTerminalState(event.state)
                }
                // Aucun événement (ex. dual-SIM) : on force l'état dialog pour que les steps
                // de saisie suivants puissent avancer.
                Log.d(TAG, "  timeout ${CALL_OBSERVE_TIMEOUT_MS}ms → force DialogObserved (dual-SIM sans event)")
                // When no event arrives, the state is forced to the dialog state with no
                // called-party title.
                sessionManager.apply(UssdSessionCommand.DialogObserved(text = null))
                null
            }
            is UssdFlowStep.SelectSim -> {
                debugTrace?.recordStep(UssdDebugStep(stepLabel(step), step.carrierKeyword))
                selectSimStep(
                    step = step,
                    dispatcher = dispatcher,
                    sessionManager = sessionManager,
                )
            }
            is UssdFlowStep.SendMenuInput -> sendValueStep(stepLabel(step), step.value, dispatcher, sessionManager, debugTrace, preSubmissionTextRef)
            UssdFlowStep.SendPhoneNumber -> sendValueStep(stepLabel(step), context.phoneNumber, dispatcher, sessionManager, debugTrace, preSubmissionTextRef)
            UssdFlowStep.SendAmount -> sendValueStep(stepLabel(step), context.amount, dispatcher, sessionManager, debugTrace, preSubmissionTextRef)
            UssdFlowStep.SendReference -> sendValueStep(stepLabel(step), context.reference, dispatcher, sessionManager, debugTrace, preSubmissionTextRef)
            UssdFlowStep.SendPin -> {
                // Début de l'étape PIN Dialog — durée tracée (CHK-13), jamais la valeur du PIN.
                val pinStepStartMs = System.currentTimeMillis()
                val pin = pinChannel.receive()
                // pin has a size and is wiped in place, so it is an array, not a String.
                Log.d(TAG, "  PIN reçu du channel — longueur=${pin.size} (jamais la valeur)")
                // On compare au texte capturé avant la dernière soumission pour ne pas prendre
                // l'écho de la valeur précédente pour l'écran du PIN.
                val pinFieldResult = awaitGenuineScreenChange(dispatcher, sessionManager, preSubmissionTextRef.value, INPUT_TIMEOUT_MS, "")
                if (pinFieldResult != null) {
                    val durationMs = System.currentTimeMillis() - pinStepStartMs
                    Log.d(TAG, "  waitForInputField PIN → ERREUR: $pinFieldResult")
                    Log.w(TAG, "CHK-13 PIN Dialog FAILED durationMs=$durationMs reason=$pinFieldResult")
                    diagnosticTraceStore?.record(
                        checkpointId = "CHK-13",
                        source = DiagnosticSource.USSD_EXECUTOR,
                        status = "FAILED",
                        executionSessionId = sessionId,
                        durationMs = durationMs,
                        payload = mapOf("reason" to pinFieldResult.toString()),
                    )
                    debugTrace?.recordStep(
                        UssdDebugStep(stepLabel(step), "<erreur: $pinFieldResult>"),
                    )
                    // Le PIN n'est pas envoyé : on l'efface.
                    SecurePinEraser.wipe(pin)
                    return pinFieldResult
                }
                Log.d(TAG, "  champ PIN visible, setPin+click")
                val textBeforePin = sessionManager.lastObservedText
                Log.d(TAG, "Step expected: ${stepLabel(step)}")
                Log.d(TAG, "Step sent: <PIN ${pin.size} chiffres> (jamais la valeur)")
                Log.d(TAG, "Texte AVANT envoi: $textBeforePin")
                debugTrace?.recordStep(
                    UssdDebugStep(stepLabel(step), "<PIN ${pin.size} chiffres>", textBeforePin),
                )
                // L'agent confirme le destinataire avant l'envoi du PIN. On relit l'écran au
                // moment de la confirmation, à défaut le dernier texte observé. L'annulation
                // reste vérifiée pendant l'attente ; un refus annule l'envoi.
                val confirmationText = dispatcher.currentScreenText() ?: textBeforePin
                // When no callback is given, or no screen text is available, the PIN is sent
                // without a confirmation prompt.
                val pinRefusedByAgent = confirmRecipient != null &&
                    confirmationText != null &&
                    !awaitRecipientConfirmation(
                        rawText = confirmationText,
                        confirmRecipient = confirmRecipient,
                        isCancelled = { sessionManager.consumeCancellation() },
                        CONFIRM_RECIPIENT_TIMEOUT_MS,
                    )
                if (pinRefusedByAgent) {
                    val durationMs = System.currentTimeMillis() - pinStepStartMs
                    Log.d(TAG, "  confirmation destinataire refusée par l'agent — annulation")
                    Log.w(TAG, "CHK-13 PIN Dialog FAILED durationMs=$durationMs " +
                            "reason=cancelled by agent (recipient confirmation refused)")
                    diagnosticTraceStore?.record(
                        checkpointId = "CHK-13",
                        source = DiagnosticSource.USSD_EXECUTOR,
                        status = "FAILED",
                        executionSessionId = sessionId,
                        durationMs = durationMs,
                        payload = mapOf("reason" to "cancelled by agent (recipient confirmation refused)"),
                    )
                    // Le PIN n'a pas été envoyé : on l'efface.
                    SecurePinEraser.wipe(pin)
                    debugTrace?.updateLastStep { it.copy(textAfter = "<annulé par l'agent>") }
                    // Fermer le dialog USSD via son bouton Annuler.
                    if (!dispatcher.clickNodeContaining("ANNULER")) {
                        dispatcher.clickNodeContaining("CANCEL")
                    }
                    sessionManager.apply(UssdSessionCommand.UserCancelled)
                    return UssdExecutionResult.CancelledByUser
                }
                // Signale au session manager qu'une saisie de PIN est en cours.
                sessionManager.markAwaitingPinInput()

                // The field text is cleared in a finally block under NonCancellable, so it runs
                // even when setPin or click throws or the coroutine is cancelled; without
                // NonCancellable, the suspending clear would itself throw in a cancelled
                // coroutine.
                val pinClicked = try {
                    dispatcher.setPin(pin)
                    dispatcher.click()
                } finally {
                    // Exécuté même en cas d'exception ou d'annulation de la coroutine.
                    withContext(NonCancellable) { sessionManager.clearLastInputFieldText() }
                }
                Log.d(TAG, "  click (PIN submit) → $pinClicked")
                if (!pinClicked) {
                    val durationMs = System.currentTimeMillis() - pinStepStartMs
                    Log.w(TAG, "  click (PIN submit) ECHEC — SendPin abandonné, aucun step suivant exécuté")
                    Log.w(TAG, "CHK-13 PIN Dialog FAILED durationMs=$durationMs reason=click submit échoué")
                    diagnosticTraceStore?.record(
                        checkpointId = "CHK-13",
                        source = DiagnosticSource.USSD_EXECUTOR,
                        status = "FAILED",
                        executionSessionId = sessionId,
                        durationMs = durationMs,
                        payload = mapOf("reason" to "PIN submit click failed"),
                    )
                    debugTrace?.updateLastStep { it.copy(textAfter = "<erreur: click submit échoué>") }
                    return UssdExecutionResult.Failed
                }
                // ValueSubmitted is applied only after a successful click. No response is awaited
                // here; a following CaptureResult step does the waiting.
                sessionManager.apply(UssdSessionCommand.ValueSubmitted)
                Log.d(TAG, "  apply(ValueSubmitted) → state=${sessionManager.currentState}")
                clickOk(sessionManager)
                val textAfterPin = sessionManager.lastObservedText
                Log.d(TAG, "Texte APRÈS envoi: $textAfterPin")
                debugTrace?.updateLastStep { it.copy(textAfter = textAfterPin) }
                val durationMs = System.currentTimeMillis() - pinStepStartMs
                Log.i(TAG, "CHK-13 PIN Dialog OK durationMs=$durationMs clickOk=$pinClicked")
                diagnosticTraceStore?.record(
                    checkpointId = "CHK-13",
                    source = DiagnosticSource.USSD_EXECUTOR,
                    status = "OK",
                    executionSessionId = sessionId,
                    durationMs = durationMs,
                    payload = mapOf("clickOk" to pinClicked),
                )
                null
            }
            UssdFlowStep.CaptureResult -> {
                // Début du CaptureResult — durée tracée (CHK-14) ; seul l'outcome part
                // dans les métadonnées du diagnostic.
                val captureStartMs = System.currentTimeMillis()
                val outcome = awaitTerminal(dispatcher, sessionManager, RESULT_TIMEOUT_MS, responseParser)
                val durationMs = System.currentTimeMillis() - captureStartMs
                // Only Completed counts as OK; every other outcome, including cancellation, is
                // recorded as FAILED.
                val statut = if (outcome == UssdExecutionResult.Completed) "OK" else "FAILED"
                Log.i(TAG, "CHK-14 USSD Result $statut durationMs=$durationMs outcome=$outcome")
                diagnosticTraceStore?.record(
                    checkpointId = "CHK-14",
                    source = DiagnosticSource.USSD_EXECUTOR,
                    status = statut,
                    executionSessionId = sessionId,
                    durationMs = durationMs,
                    payload = mapOf("outcome" to outcome.toString()),
                )
                // The step is recorded after the wait, so observedAfterText holds the result text.
                debugTrace?.recordStep(
                    UssdDebugStep(stepLabel(step), textAfter = sessionManager.lastObservedText),
                )
                outcome
            }
        }
    }

    /**
     * Si l'agent a demandé l'annulation, ferme le dialog USSD (cf. [dismissDialogWithRetry]),
     * applique `UserCancelled` puis retourne explicitement à l'application.
     *
     * Retourne `null` quand aucune annulation n'est pendante, sinon
     * `UssdExecutionResult.CancelledByUser`.
     */
    private suspend fun checkCancellation(
        dispatcher: UssdActionDispatcher,
        sessionManager: UssdSessionManager,
    ): UssdExecutionResult? {
        // Consuming the flag means each cancel request is handled once.
        if (!sessionManager.consumeCancellation()) return null
        Log.d(TAG, "  Annulation demandée par l'agent — fermeture du dialog (jusqu'à 5 tentatives)")
        // The dismiss result is not checked, because dismissDialogWithRetry already falls back to
        // the system Back button.
        dismissDialogWithRetry(dispatcher)
        sessionManager.apply(UssdSessionCommand.UserCancelled)
        Log.d(TAG, "  retour explicite à MoMo Assistant")
        dispatcher.returnToApp()
        return UssdExecutionResult.CancelledByUser
    }

    /**
     * Tente de fermer le dialog USSD avec les libellés de [DIALOG_DISMISS_BUTTONS] :
     * 5 tentatives espacées de 600ms, puis bouton Retour système si aucun bouton
     * n'a été cliqué.
     */
    private suspend fun dismissDialogWithRetry(dispatcher: UssdActionDispatcher): Boolean {
        var clicked = false
        for (attempt in 1..CANCEL_DISMISS_MAX_ATTEMPTS) {
            // `any` stops at the first label that clicks, in list order, with the French labels
            // first.
            clicked = DIALOG_DISMISS_BUTTONS.any { dispatcher.clickNodeContaining(it) }
            Log.d(TAG, "  fermeture dialog tentative $attempt → $clicked")
            if (clicked) break
            // There is no pause after the last attempt.
            if (attempt < CANCEL_DISMISS_MAX_ATTEMPTS) delay(CANCEL_DISMISS_RETRY_DELAY_MS)
        }
        if (!clicked) {
            Log.d(TAG, "  fermeture dialog ECHEC après $CANCEL_DISMISS_MAX_ATTEMPTS tentatives — tentative bouton Retour système")
            dispatcher.pressBack()
        }
        return clicked
    }

    /**
     * Ferme le dialog USSD affichant le résultat, puis retourne explicitement à l'application.
     */
    private suspend fun dismissResultAndReturnToApp(dispatcher: UssdActionDispatcher) {
        dismissDialogWithRetry(dispatcher)
        Log.d(TAG, "  retour explicite à MoMo Assistant")
        dispatcher.returnToApp()
    }

    /**
     * Sortie commune des états terminaux : ferme le dialog et revient à l'application
     * (cf. [dismissResultAndReturnToApp]), sauf pour SESSION_LOST, puis propage le
     * résultat inchangé.
     */
    private suspend fun withFocusRecoveryIfResolved(
        result: UssdExecutionResult,
        dispatcher: UssdActionDispatcher,
    ): UssdExecutionResult {
        // For SessionLost, the dialog is neither closed nor left for the app.
        if (result != UssdExecutionResult.SessionLost) {
            dismissResultAndReturnToApp(dispatcher)
        }
        return result
    }

    private suspend fun selectSimStep(
        step: UssdFlowStep.SelectSim,
        dispatcher: UssdActionDispatcher,
        sessionManager: UssdSessionManager,
    ): UssdExecutionResult? {
        // Step optionnel : ignoré hors WAITING_FOR_INPUT.
        if (sessionManager.currentState != UssdSessionState.WAITING_FOR_INPUT) {
            Log.d(TAG, "  SelectSim skip — state=${sessionManager.currentState} ≠ WAITING_FOR_INPUT")
            return null
        }
        // Un champ de saisie visible signifie qu'il n'y a pas de sélecteur SIM.
        if (dispatcher.hasInputField()) {
            Log.d(TAG, "  SelectSim skip — EditText déjà visible (mono-SIM ou dialog USSD direct)")
            return null
        }

        // SimPickerObserved is applied before any click is tried.
        sessionManager.apply(UssdSessionCommand.SimPickerObserved)
        Log.d(TAG, "  SimPickerObserved → state=${sessionManager.currentState}")

        // Plusieurs tentatives espacées ; l'annulation est vérifiée à chaque tour.
        var clicked = false
        for (attempt in 1..SIM_CLICK_MAX_ATTEMPTS) {
            // Cancellation is checked before each click, so a cancel request during the retries
            // ends the step within one pause.
            checkCancellation(dispatcher, sessionManager)?.let { return it }
            // Si un champ de saisie est apparu entre-temps, on ne clique jamais dans un sélecteur SIM.
            if (dispatcher.hasInputField()) {
                Log.d(TAG, "  SelectSim skip (tentative $attempt) — EditText apparu entre-temps, jamais de sélecteur SIM")
                // The input field shows the dialog is already present, so the session is moved to
                // the dialog state instead of staying on the SIM picker.
                sessionManager.apply(UssdSessionCommand.DialogObserved(text = null))
                return null
            }
            Log.d(TAG, "  clickNodeContaining(${step.carrierKeyword}, preferredIndex=${step.simSlotIndex}) tentative $attempt")
            clicked = dispatcher.clickNodeContaining(step.carrierKeyword, step.simSlotIndex)
            Log.d(TAG, "  tentative $attempt → $clicked")
            if (clicked) break
            if (attempt < SIM_CLICK_MAX_ATTEMPTS) delay(SIM_CLICK_RETRY_DELAY_MS)
        }

        if (!clicked) {
            Log.d(TAG, "  SelectSim ECHEC — SIM non trouvée après $SIM_CLICK_MAX_ATTEMPTS tentatives")
            sessionManager.apply(UssdSessionCommand.Timeout)
            return UssdExecutionResult.TimedOut
        }

        Log.d(TAG, "  SIM cliquée, attente WAITING_FOR_INPUT (max ${DIAL_TIMEOUT_MS}ms)")
        // Returns null on WAITING_FOR_INPUT, the mapped result on a terminal state, or TimedOut
        // after 15000ms.
        return awaitState(sessionManager, UssdSessionState.WAITING_FOR_INPUT, DIAL_TIMEOUT_MS)
    }

    /**
     * Step commun aux saisies de valeur (SendMenuInput, SendPhoneNumber, SendAmount,
     * SendReference) : attente du champ de saisie, setText, puis clic d'envoi.
     *
     * `ValueSubmitted` n'est appliqué que si le setText et le clic ont réussi ; sinon le step
     * renvoie `UssdExecutionResult.Failed`.
     */
    private suspend fun sendValueStep(
        stepName: String,
        value: String,
        dispatcher: UssdActionDispatcher,
        sessionManager: UssdSessionManager,
        debugTrace: UssdDebugTrace? = null,
        preSubmissionTextRef: MutableTextRef,
    ): UssdExecutionResult? {
        Log.d(TAG, "  sendValue($value) : attente EditText visible")
        val waitStartMs = System.currentTimeMillis()
        val err = waitForInputField(dispatcher, sessionManager, INPUT_TIMEOUT_MS)
        if (err != null) {
            Log.d(TAG, "  waitForInputField → ERREUR: $err")
            debugTrace?.recordStep(UssdDebugStep(stepName, value, "<erreur: $err>"))
            return err
        }
        Log.d(TAG, "  EditText visible après ${System.currentTimeMillis() - waitStartMs}ms")
        val textBefore = sessionManager.lastObservedText
        Log.d(TAG, "Step expected: $stepName")
        Log.d(TAG, "Step sent: $value")
        Log.d(TAG, "Texte AVANT envoi: $textBefore")
        debugTrace?.recordStep(UssdDebugStep(stepName, value, textBefore))
        // Texte affiché avant cette soumission, repris par le step PIN.
        preSubmissionTextRef.value = textBefore

        val setTextOk = dispatcher.setText(value)
        Log.d(TAG, "  setText($value) → $setTextOk state=${sessionManager.currentState}")
        if (!setTextOk) {
            Log.w(TAG, "  setText($value) ECHEC — step abandonné, aucun ValueSubmitted")
            debugTrace?.updateLastStep { it.copy(textAfter = "<erreur: setText échoué>") }
            return UssdExecutionResult.Failed
        }

        val clickOk = dispatcher.click()
        Log.d(TAG, "  click (Envoyer) → $clickOk")
        if (!clickOk) {
            Log.w(TAG, "  click (Envoyer) ECHEC — step abandonné, aucun ValueSubmitted")
            debugTrace?.updateLastStep { it.copy(textAfter = "<erreur: click envoyer échoué>") }
            return UssdExecutionResult.Failed
        }

        // ValueSubmitted is applied inside, and only after both setText and click succeeded.
        val result = sendValueStepAwait(dispatcher, sessionManager, textBefore, value)
        val textAfter = sessionManager.lastObservedText
        Log.d(TAG, "Texte APRÈS envoi: $textAfter")
        debugTrace?.updateLastStep { it.copy(textAfter = textAfter) }
        return result
    }

    private suspend fun sendValueStepAwait(
        dispatcher: UssdActionDispatcher,
        sessionManager: UssdSessionManager,
        textBefore: String?,
        submittedValue: String?,
    ): UssdExecutionResult? {
        sessionManager.apply(UssdSessionCommand.ValueSubmitted)
        Log.d(TAG, "  apply(ValueSubmitted) → state=${sessionManager.currentState}")

        val awaitStartMs = System.currentTimeMillis()
        val outcome = awaitGenuineMenuResponse(dispatcher, sessionManager, textBefore, INPUT_TIMEOUT_MS, submittedValue)
        Log.d(TAG, "  awaitGenuineMenuResponse(WAITING_FOR_INPUT) → state=${sessionManager.currentState} (${System.currentTimeMillis() - awaitStartMs}ms)")
        return outcome
    }

    /**
     * Extrait les lignes d'options numérotées (ex. "1) ...") d'un texte de menu USSD,
     * découpé sur les retours à la ligne et les '|'.
     */
    private fun extractNumberedOptions(text: String?): Set<String> {
        // Null or blank text gives no options, which sends callers to the stable-text rule.
        if (text.isNullOrBlank()) return emptySet()
        // A Set drops order and duplicates, so the same options in a different order count as
        // unchanged. For example, "1) A|2) B" gives {"1) A", "2) B"}.
        return text.split('\n', '|')
            .map { it.trim() }
            .filter { it.matches(NUMBERED_OPTION_PATTERN) }
            .toSet()
    }

    private suspend fun awaitGenuineMenuResponse(
        dispatcher: UssdActionDispatcher,
        sessionManager: UssdSessionManager,
        textBefore: String?,
        timeoutMs: Long,
        submittedValue: String?,
    ): UssdExecutionResult? {
        return awaitGenuineScreenChange(dispatcher, sessionManager, textBefore, timeoutMs, submittedValue)
    }

    /**
     * Attend une vraie réponse de l'opérateur après une soumission, en écartant l'écho local :
     * champ de saisie encore égal à [submittedValue], mêmes options numérotées qu'avant, ou écran
     * non interactif. Sans options numérotées fiables, exige un texte différent de [textBefore],
     * identique sur deux lectures successives et un champ de saisie visible.
     *
     * Retourne `null` sur une réponse, le résultat d'annulation ou l'état terminal le cas échéant,
     * [UssdExecutionResult.TimedOut] après [timeoutMs].
     */
    internal suspend fun awaitGenuineScreenChange(
        dispatcher: UssdActionDispatcher,
        sessionManager: UssdSessionManager,
        textBefore: String?,
        timeoutMs: Long,
        submittedValue: String?,
    ): UssdExecutionResult? {
        val originalOptions = extractNumberedOptions(textBefore)
        var result: UssdExecutionResult? = null
        // Stability needs two polls about 200ms apart with the same text. For example, poll 1
        // reads "A" (different from textBefore, lastStableText null) and does not count; poll 2
        // reads "A" again with an input field visible and counts as a response.
        var lastStableText: String? = null
        val completedBeforeTimeout = withTimeoutOrNull(timeoutMs) {
            while (true) {
                checkCancellation(dispatcher, sessionManager)?.let { result = it; return@withTimeoutOrNull }
                mapTerminalState(sessionManager.currentState)?.let { result = it; return@withTimeoutOrNull }
                // Evaluation happens only in WAITING_FOR_INPUT; other non-terminal states just
                // wait for the next poll.
                if (sessionManager.currentState == UssdSessionState.WAITING_FOR_INPUT) {
                    val currentText = sessionManager.lastObservedText
                    // Écho : le champ de saisie contient encore la valeur soumise.
                    val inputResidue = sessionManager.lastInputFieldText == submittedValue
                    if (inputResidue) {
                        Log.d(TAG, "  awaitGenuineScreenChange : écho détecté (champ de saisie == valeur soumise) — on continue d'attendre")
                        // An echo read still updates lastStableText, so once the field stops
                        // holding the submitted value, a matching next read can count as stable.
                        lastStableText = currentText
                    } else {
                        val currentOptions = extractNumberedOptions(currentText)
                        val interactive = dispatcher.hasInputField()
                        // When the baseline had options but the current text has none, the first
                        // branch is skipped and the stable-text rule applies.
                        val genuineResponse = when {
                            // Options numérotées avant et après : il faut qu'elles aient changé
                            // et qu'un champ de saisie soit visible.
                            originalOptions.isNotEmpty() && currentOptions.isNotEmpty() -> {
                                // For example, baseline {"1) A", "2) B"} and current {"1) X"} with
                                // an input field visible count as a response. Identical sets are
                                // read as the local echo.
                                if (originalOptions != currentOptions && interactive) true
                                else {
                                    if (originalOptions == currentOptions) {
                                        Log.d(TAG, "  awaitGenuineScreenChange : écho local détecté (mêmes options numérotées) — on continue d'attendre")
                                    } else {
                                        Log.d(TAG, "  awaitGenuineScreenChange : écran non interactif (hasInputField=false, ex. ProgressDialog) — on continue d'attendre")
                                    }
                                    false
                                }
                            }
                            // Sans options fiables : texte différent de l'initial, stable et interactif.
                            currentText != textBefore && currentText == lastStableText && interactive -> true
                            else -> {
                                Log.d(TAG, "  awaitGenuineScreenChange : baseline ou lecture courante sans options fiables, pas encore stable/interactif/différent — on continue d'attendre")
                                false
                            }
                        }
                        if (genuineResponse) return@withTimeoutOrNull
                        lastStableText = currentText
                    }
                }
                delay(200L)
            }
        }
        return when {
            // The block only ends early through a labelled return, which yields Unit and not null,
            // so a null here means the timeout expired; on a genuine response `result` is still
            // null and the step continues.
            completedBeforeTimeout == null -> { sessionManager.apply(UssdSessionCommand.Timeout); UssdExecutionResult.TimedOut }
            else -> result
        }
    }

    private suspend fun waitForInputField(
        dispatcher: UssdActionDispatcher,
        sessionManager: UssdSessionManager,
        timeoutMs: Long,
    ): UssdExecutionResult? {
        // The deadline is fixed before the fast check, so the whole wait never exceeds timeoutMs
        // plus one poll.
        val deadline = System.currentTimeMillis() + timeoutMs

        // Sortie rapide : un champ est déjà présent
        if (dispatcher.hasInputField()) return null

        while (true) {
            checkCancellation(dispatcher, sessionManager)?.let { return it }

            // Order on each pass: cancellation, then deadline, then terminal state.
            val remaining = deadline - System.currentTimeMillis()
            if (remaining <= 0) {
                sessionManager.apply(UssdSessionCommand.Timeout)
                return UssdExecutionResult.TimedOut
            }

            mapTerminalState(sessionManager.currentState)?.let { return it }

            // The last sleep is capped at the time left. For example, with 150ms remaining it
            // sleeps 150ms, not 200.
            delay(minOf(200L, remaining))
            // The check after the sleep lets a field that appears during the final sleep win over
            // the timeout.
            if (dispatcher.hasInputField()) return null
        }
    }

    /**
     * Attend le résultat de la session dans la limite de [timeoutMs] : texte reconnu par
     * [responseParser] (→ Completed) ou état terminal de la machine à états.
     */
    private suspend fun awaitTerminal(
        dispatcher: UssdActionDispatcher,
        sessionManager: UssdSessionManager,
        timeoutMs: Long,
        responseParser: UssdResponseParser = DefaultUssdResponseParser,
    ): UssdExecutionResult {
        Log.d(TAG, "  CaptureResult : attente état terminal (max ${timeoutMs}ms) state=${sessionManager.currentState}")
        // This must run before the first terminal check below.
        sessionManager.markExpectingResult()

        // Sortie immédiate — terminal déjà atteint
        mapTerminalState(sessionManager.currentState)?.let { return withFocusRecoveryIfResolved(it, dispatcher) }

        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            // A cancellation returns straight away; checkCancellation has already closed the
            // dialog and returned to the app, so it does not go through
            // withFocusRecoveryIfResolved.
            checkCancellation(dispatcher, sessionManager)?.let { return it }
            val remaining = deadline - System.currentTimeMillis()
            if (remaining <= 0) {
                sessionManager.apply(UssdSessionCommand.Timeout)
                return UssdExecutionResult.TimedOut
            }
            // Le texte observé est déjà reconnu par le classifieur : le résultat est là.
            responseParser.classify(sessionManager.lastObservedText)?.let {
                Log.d(TAG, "  CaptureResult : texte déjà reconnu par le classifieur → Completed | texte MTN retenu=\"${sessionManager.lastObservedText}\"")
                sessionManager.apply(UssdSessionCommand.ResultClassified)
                dismissResultAndReturnToApp(dispatcher)
                return UssdExecutionResult.Completed
            }
            if (sessionManager.currentState == UssdSessionState.WAITING_FOR_INPUT) {
                // ActionObserved is applied on every pass while the session is still waiting for
                // input.
                sessionManager.apply(UssdSessionCommand.ActionObserved())
            }
            // Each wait is capped at 200ms or the time left. With a 30000ms budget, that is about
            // 150 windows, each followed by a new cancellation check and a new classify.
            val reached = withTimeoutOrNull(minOf(CAPTURE_RESULT_POLL_MS, remaining)) {
                sessionManager.state.first {
                    it.state == UssdSessionState.SESSION_COMPLETED ||
                        it.state == UssdSessionState.FAILED ||
                        it.state == UssdSessionState.TIMED_OUT ||
                        it.state == UssdSessionState.CANCELLED_BY_USER ||
                        it.state == UssdSessionState.SESSION_LOST
                }
            }
            if (reached != null) {
                // "Waiting for authorization" est un écran intermédiaire, pas le résultat.
                val observedText = sessionManager.lastObservedText
                // While the text still reads "Waiting for authorization", the state stays
                // terminal, so `first` returns at once on each pass and the loop re-checks every
                // 200ms until the text changes or the deadline passes.
                if (observedText != null && "waiting for authorization" in observedText.lowercase()) {
                    Log.d(TAG, "  CaptureResult : terminal=${reached.state} ignoré (écran encore \"Waiting for Authorization\", pas le vrai résultat) — on continue d'attendre")
                    delay(CAPTURE_RESULT_POLL_MS)
                    continue
                }
                // SESSION_LOST alors que le texte est déjà reconnu : le résultat est bien là.
                if (reached.state == UssdSessionState.SESSION_LOST &&
                    responseParser.classify(observedText) != null
                ) {
                    Log.d(TAG, "  CaptureResult : SESSION_LOST ignoré (texte déjà reconnu par le classifieur) → Completed | texte MTN retenu=\"$observedText\"")
                    sessionManager.apply(UssdSessionCommand.ResultClassified)
                    dismissResultAndReturnToApp(dispatcher)
                    return UssdExecutionResult.Completed
                }
                Log.d(TAG, "  CaptureResult : état terminal → ${reached.state} | texte MTN retenu=\"$observedText\"")
                // The `first` predicate only accepts states that mapTerminalState maps, so the
                // Failed fallback is not reached for those five states.
                return withFocusRecoveryIfResolved(
                    mapTerminalState(reached.state) ?: UssdExecutionResult.Failed,
                    dispatcher,
                )
            }
        }
    }

    private suspend fun awaitState(
        sessionManager: UssdSessionManager,
        targetState: UssdSessionState,
        timeoutMs: Long,
    ): UssdExecutionResult? {
        // Sortie immédiate si déjà atteint
        if (sessionManager.currentState == targetState) return null

        val reached = withTimeoutOrNull(timeoutMs) {
            sessionManager.state.first {
                it.state == targetState ||
                    it.state == UssdSessionState.SESSION_COMPLETED ||
                    it.state == UssdSessionState.FAILED ||
                    it.state == UssdSessionState.TIMED_OUT ||
                    it.state == UssdSessionState.CANCELLED_BY_USER ||
                    it.state == UssdSessionState.SESSION_LOST
            }
        }
        if (reached == null) {
            sessionManager.apply(UssdSessionCommand.Timeout)
            return UssdExecutionResult.TimedOut
        }
        // Every target other than a terminal state maps to null, which means success.
        return mapTerminalState(reached.state) // null si on a atteint l'état cible
    }

    /**
     * null means non-terminal, and callers read it as "keep going".
     */
    private fun mapTerminalState(state: UssdSessionState): UssdExecutionResult? = when (state) {
        UssdSessionState.SESSION_COMPLETED -> UssdExecutionResult.Completed
        UssdSessionState.FAILED -> UssdExecutionResult.Failed
        UssdSessionState.TIMED_OUT -> UssdExecutionResult.TimedOut
        UssdSessionState.CANCELLED_BY_USER -> UssdExecutionResult.CancelledByUser
        UssdSessionState.SESSION_LOST -> UssdExecutionResult.SessionLost
        else -> null
    }

    /**
     * Labels go to the log and the debug trace. SendMenuInput shows its value; the PIN step shows
     * none.
     */
    private fun stepLabel(step: UssdFlowStep): String = when (step) {
        is UssdFlowStep.Dial -> "Dial(${step.ussdCode})"
        is UssdFlowStep.SelectSim -> "SelectSim(${step.carrierKeyword})"
        is UssdFlowStep.SendMenuInput -> "SendMenuInput(${step.value})"
        UssdFlowStep.SendPhoneNumber -> "SendPhoneNumber"
        UssdFlowStep.SendAmount -> "SendAmount"
        UssdFlowStep.SendReference -> "SendReference"
        UssdFlowStep.SendPin -> "SendPin"
        UssdFlowStep.CaptureResult -> "CaptureResult"
    }

    /** Conteneur mutable pour passer une String? comme référence inter-étapes. */
    private class MutableTextRef(var value: String? = null)
}
