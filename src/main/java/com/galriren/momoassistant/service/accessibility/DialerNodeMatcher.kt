package com.galriren.momoassistant.service.accessibility

import android.view.accessibility.AccessibilityNodeInfo

/**
 * Reconnaissance des nœuds du composeur et des dialogs USSD.
 */
interface DialerNodeMatcher {

    /** Champ de saisie du dialog. */
    fun isInputField(node: AccessibilityNodeInfo): Boolean

    /** Bouton d'envoi du dialog. */
    fun isSendButton(node: AccessibilityNodeInfo): Boolean

    /** Action principale du composeur. */
    fun isPrimaryDialAction(node: AccessibilityNodeInfo): Boolean

    /** Bouton de confirmation du dialog. */
    fun isConfirmButton(node: AccessibilityNodeInfo): Boolean

    /** Texte affiché par le nœud. */
    fun extractDisplayedText(node: AccessibilityNodeInfo): String?

}
