/*
 * Turns each internal accessibility event into updates on the USSD session. onEvent checks the
 * package lock first, then records any observed text, then maps the event to a command and applies
 * it. After the command is applied, it may lock the event's package, which is the one piece of
 * state kept across calls. Because of this lock, the order of events decides which package later
 * events must come from.
 */
package com.galriren.momoassistant.service.accessibility

import android.util.Log
import com.galriren.momoassistant.core.diagnostics.DiagnosticSource
import com.galriren.momoassistant.core.diagnostics.DiagnosticTraceStore

/**
 * Pont entre les [InternalAccessibilityEvent] et la session USSD : chaque événement
 * est traduit en une [UssdSessionCommand] appliquée à [sessionManager].
 *
 * [UssdSessionManager.lockPackage] ne reçoit qu'un nom de package, jamais un nœud.
 * Le diagnostic ([diagnosticTraceStore]) est optionnel.
 */
class AccessibilityUssdBridge(
    private val sessionManager: UssdSessionManager,
    private val diagnosticTraceStore: DiagnosticTraceStore? = null,
) {

    /**
     * An event is dropped only when both the lock and the event's package are non-null and they
     * differ. For example, with "a" locked, an event from "b" is ignored, but an UnknownEvent
     * (package null) goes on.
     */
    fun onEvent(event: InternalAccessibilityEvent) {
        val eventPackage = packageNameOf(event)
        val locked = sessionManager.lockedPackage

        // Package Lock : un événement d'un autre package est ignoré avant tout le reste.
        if (locked != null && eventPackage != null && eventPackage != locked) {
            return
        }

        // Text is recorded before mapping, so variants that yield no command, such as TextChanged,
        // still feed the session.
        observedTextOf(event)?.let { sessionManager.recordObservedText(it) }

        // WindowChanged, TextChanged and UnknownEvent return here, so they can never lock a
        // package.
        val command = toCommand(event) ?: return
        sessionManager.apply(command)

        // Le package est verrouillé quand la session attend une saisie, sauf sur une
        // fermeture de dialog ou un dialog sans champ de saisie.
        val isConfigured = when (event) {
            is InternalAccessibilityEvent.DialogAppeared -> event.hasInputField
            is InternalAccessibilityEvent.DialogDismissed -> false
            else -> true
        }
        // currentState is read after apply, so the command just applied decides this. A
        // DialogAppeared with hasInputField false never locks, even in WAITING_FOR_INPUT.
        if (sessionManager.currentState == UssdSessionState.WAITING_FOR_INPUT && isConfigured) {
            sessionManager.lockPackage(eventPackage)
            // The log call is wrapped so that any Throwable from logging cannot interrupt event
            // handling.
            try { Log.i("AccessibilityUssdBridge", "CHK-12 Accessibility Router OK lockedPackage=$eventPackage traceId=${null} (not available at this layer)") } catch (_: Throwable) {}
            if (diagnosticTraceStore != null) {
                diagnosticTraceStore.record(
                    checkpointId = "CHK-12",
                    source = DiagnosticSource.ACCESSIBILITY,
                    status = "OK",
                    payload = mapOf("lockedPackage" to eventPackage),
                )
            }
        }
    }

    /**
     * This exhaustive when must list every variant, so a new event type has to be mapped here and
     * in the two functions below.
     */
    private fun packageNameOf(event: InternalAccessibilityEvent): String? = when (event) {
        is InternalAccessibilityEvent.WindowChanged -> event.packageName
        is InternalAccessibilityEvent.DialogAppeared -> event.packageName
        is InternalAccessibilityEvent.DialogDismissed -> event.packageName
        is InternalAccessibilityEvent.InputFieldDetected -> event.packageName
        is InternalAccessibilityEvent.ButtonDetected -> event.packageName
        is InternalAccessibilityEvent.TextChanged -> event.packageName
        InternalAccessibilityEvent.UnknownEvent -> null
    }

    private fun observedTextOf(event: InternalAccessibilityEvent): String? = when (event) {
        is InternalAccessibilityEvent.InputFieldDetected -> event.screenText
        is InternalAccessibilityEvent.ButtonDetected -> event.screenText
        is InternalAccessibilityEvent.TextChanged -> event.text
        is InternalAccessibilityEvent.DialogAppeared -> event.screenText
        // Ces variantes ne fournissent aucun texte observé.
        is InternalAccessibilityEvent.WindowChanged,
        is InternalAccessibilityEvent.DialogDismissed,
        InternalAccessibilityEvent.UnknownEvent,
        -> null
    }

    /**
     * Only dialog, input and button events and dismissals produce commands. Input and button
     * events pass the node text, not the screen text.
     */
    private fun toCommand(event: InternalAccessibilityEvent): UssdSessionCommand? = when (event) {
        is InternalAccessibilityEvent.DialogAppeared ->
            UssdSessionCommand.DialogObserved(event.packageName)

        is InternalAccessibilityEvent.InputFieldDetected ->
            UssdSessionCommand.InputObserved(event.nodeText)

        is InternalAccessibilityEvent.ButtonDetected ->
            UssdSessionCommand.ActionObserved(event.nodeText)

        is InternalAccessibilityEvent.DialogDismissed ->
            UssdSessionCommand.DialogClosed

        is InternalAccessibilityEvent.WindowChanged,
        is InternalAccessibilityEvent.TextChanged,
        InternalAccessibilityEvent.UnknownEvent,
        -> null
    }

    private companion object {
        const val TAG = "AccessibilityUssdBridge"
    }
}
