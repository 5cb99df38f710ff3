package com.galriren.momoassistant.service.accessibility

import android.view.accessibility.AccessibilityNodeInfo

/**
 * Pure logic helper mirroring the decision `route()` makes for a
 * WINDOW_STATE_CHANGED event.
 */
fun classifyWindowStateChange(
    isUssdDialog: Boolean,
    lastDialogPackageName: String?,
    ownPackageName: String,
): WindowStateChangeKind {
    return when {
        isUssdDialog -> WindowStateChangeKind.DIALOG_APPEARED
        lastDialogPackageName != null && lastDialogPackageName != ownPackageName ->
            WindowStateChangeKind.DIALOG_DISMISSED
        else -> WindowStateChangeKind.WINDOW_CHANGED
    }
}

/**
 * Collecte tout le texte visible dans l'arbre d'accessibilité d'un nœud (popup
 * USSD complète, bouton OK + champ de saisie, etc.). Les champs masqués ne
 * contribuent jamais au texte ainsi remonté : ne jamais propager la valeur
 * d'un PIN saisi par l'utilisateur dans un événement sortant.
 */
fun AccessibilityNodeInfo.collectScreenText(): String? {
    val pieces = mutableListOf<String>()

    fun visit(node: AccessibilityNodeInfo) {
        if (!node.isPassword) {
            val text = node.text?.toString()
                ?: node.contentDescription?.toString()
            if (!text.isNullOrBlank()) pieces.add(text.trim())
        }
        for (i in 0 until node.childCount) {
            node.getChild(i)?.let(::visit)
        }
    }

    visit(this)
    return pieces.distinct().joinToString(" | ").ifBlank { null }
}
