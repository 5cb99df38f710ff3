/*
 * Turns each raw accessibility event into an internal USSD event. Window state changes are
 * classified from whether the class name looks like a dialog and from the package of the previous
 * dialog, which the router keeps between calls, so events must reach route in arrival order.
 * Content changes scan the source subtree and report an input field first, then a button, then
 * plain text. Other event types become UnknownEvent.
 */
package com.galriren.momoassistant.service.accessibility

import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Traduit un [AccessibilityEvent] Android brut en [InternalAccessibilityEvent],
 * sans dépendre d'autre chose que de l'arbre d'accessibilité lui-même :
 * - WINDOW_STATE_CHANGED + classe contenant "Dialog" => popup USSD
 * - WINDOW_STATE_CHANGED hors popup USSD, après une popup d'un autre
 *   package => popup fermée
 * - TYPE_WINDOW_CONTENT_CHANGED => rafraîchissement du contenu
 */
class UssdAccessibilityEventRouter(
    private val nodeScanner: UssdNodeScanner,
    private val ownPackageName: String,
) {
    /**
     * Set only by window state events; content changes leave it as it is.
     */
    private var lastDialogPackageName: String? = null

    fun route(event: AccessibilityEvent): InternalAccessibilityEvent {
        return when (event.eventType) {
            AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED -> routeWindowStateChanged(event)
            AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED -> routeWindowContentChanged(event)
            else -> InternalAccessibilityEvent.UnknownEvent
        }
    }

    private fun routeWindowStateChanged(event: AccessibilityEvent): InternalAccessibilityEvent {
        val className = event.className?.toString()
        // The match ignores case, so a class such as AlertDialog counts, and a null class name
        // never does.
        val isUssdDialog = className != null && className.contains("Dialog", ignoreCase = true)
        val packageName = event.packageName?.toString()

        val result = when (
            classifyWindowStateChange(isUssdDialog, lastDialogPackageName, ownPackageName)
        ) {
            // With no source node, screenText is null and hasInputField is false.
            WindowStateChangeKind.DIALOG_APPEARED -> InternalAccessibilityEvent.DialogAppeared(
                packageName = packageName,
                screenText = event.source?.collectScreenText(),
                hasInputField = event.source?.let { nodeScanner.findInputField(it) != null } ?: false,
            )
            // The dismissed event carries the package of the current window, not that of the
            // earlier dialog.
            WindowStateChangeKind.DIALOG_DISMISSED ->
                InternalAccessibilityEvent.DialogDismissed(packageName)
            WindowStateChangeKind.WINDOW_CHANGED ->
                InternalAccessibilityEvent.WindowChanged(packageName)
        }

        // Written after classifying so the next call compares against this event; after one
        // dismissal it is null, so a further non-dialog window gives WindowChanged.
        lastDialogPackageName = if (isUssdDialog) packageName else null
        return result
    }

    private fun routeWindowContentChanged(event: AccessibilityEvent): InternalAccessibilityEvent {
        val root = event.source ?: return InternalAccessibilityEvent.UnknownEvent
        val screenText = root.collectScreenText()
        val packageName = event.packageName?.toString()

        // The field is checked before any button, so a popup holding both reports
        // InputFieldDetected.
        val inputField = nodeScanner.findInputField(root)
        if (inputField != null) {
            return InternalAccessibilityEvent.InputFieldDetected(
                nodeText = inputField.safeDiagnosticText(),
                screenText = screenText,
                packageName = packageName,
            )
        }

        val button = nodeScanner.findButton(root)
        if (button != null) {
            return InternalAccessibilityEvent.ButtonDetected(
                nodeText = button.safeDiagnosticText(),
                screenText = screenText,
                packageName = packageName,
            )
        }

        return InternalAccessibilityEvent.TextChanged(screenText, packageName)
    }

    /**
     * Texte de diagnostic jamais renseigné pour un champ masqué : un mot de
     * passe ou une valeur de PIN ne doit pas se retrouver dans les traces
     * diagnostiques.
     */
    private fun AccessibilityNodeInfo.safeDiagnosticText(): String? {
        if (isPassword) return "<masqué:password>"
        // The content description is used only when text is null, so empty text comes back as an
        // empty string.
        return text?.toString() ?: contentDescription?.toString()
    }
}
