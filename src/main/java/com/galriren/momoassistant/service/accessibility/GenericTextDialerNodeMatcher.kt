package com.galriren.momoassistant.service.accessibility

import android.view.accessibility.AccessibilityNodeInfo

/**
 * Implémentation par **heuristique** sur les libellés des nœuds (texte, à défaut
 * `contentDescription`), sans s'appuyer sur les `viewId`.
 */
class GenericTextDialerNodeMatcher : DialerNodeMatcher {
    override fun isInputField(node: AccessibilityNodeInfo): Boolean {
        // Substring match, so any class name containing "EditText" counts. A null className gives
        // false.
        return node.className?.contains("EditText") == true
    }

    override fun isSendButton(node: AccessibilityNodeInfo): Boolean {
        // Text wins. contentDescription is read only when text is null, so an empty text never
        // falls back. Trimming lets " Send " match.
        val label = (node.text?.toString() ?: node.contentDescription?.toString())?.trim()
        // The whole label must equal an entry, ignoring case: "Send now" is rejected.
        if (label == null || SEND_LABELS.none { label.equals(it, ignoreCase = true) }) return false
        // `scrollable == false` : un conteneur scrollable peut contenir la même phrase
        // dans son contenu déroulé ; on rejette le nœud si l'un de ses 6 premiers
        // ancêtres est scrollable.
        var parent = node.parent
        // Exactly six ancestors are checked. A scrollable seventh ancestor does not reject the
        // node, and a null parent ends the check as a pass.
        repeat(6) {
            if (parent?.isScrollable == true) return false
            parent = parent?.parent
        }
        return true
    }

    override fun isConfirmButton(node: AccessibilityNodeInfo): Boolean {
        val label = (node.text?.toString() ?: node.contentDescription?.toString())?.trim()
        if (label == null || CONFIRM_LABELS.none { label.equals(it, ignoreCase = true) }) return false
        // `scrollable == false` : on écarte un bloc scrollable qui contiendrait la même
        // phrase ("ok") qu'un vrai bouton (6 premiers ancêtres examinés).
        var parent = node.parent
        repeat(6) {
            if (parent?.isScrollable == true) return false
            parent = parent?.parent
        }
        return true
    }

    /**
     * Only contentDescription is read here. A node whose text alone says "composer" does not
     * match.
     */
    override fun isPrimaryDialAction(node: AccessibilityNodeInfo): Boolean {
        // Action de composition reconnue à sa `contentDescription` : "composer".
        return node.contentDescription?.toString()?.trim()
            ?.equals(DIAL_ACTION_DESCRIPTION, ignoreCase = true) == true
    }

    /**
     * Returned untrimmed, unlike the labels used for matching. Null when both fields are null.
     */
    override fun extractDisplayedText(node: AccessibilityNodeInfo): String? {
        return node.text?.toString() ?: node.contentDescription?.toString()
    }

    private companion object {
        // `contentDescription` du nœud portant l'action de composition.
        const val DIAL_ACTION_DESCRIPTION = "composer"

        // Libellés comparés sans tenir compte de la casse.
        val SEND_LABELS = setOf("send", "call", "dial", "appeler", "envoyer", "t\u00e9l\u00e9phoner", "appel")
        val CONFIRM_LABELS = setOf("ok", "confirm", "confirmer")
    }
}
