package com.galriren.momoassistant.service.accessibility

import android.os.Bundle
import android.util.Log
import android.view.accessibility.AccessibilityNodeInfo

import com.galriren.momoassistant.core.security.SecurePinEraser

import java.nio.CharBuffer

/**
 * Exécute des actions (saisie de texte, clic) sur un [AccessibilityNodeInfo]
 * via [AccessibilityNodeInfo.performAction].
 *
 * Aucun clic aveugle, aucune simulation de gestes : uniquement l'action
 * d'accessibilité officielle, sur un nœud déjà identifié (voir
 * [UssdNodeScanner]). Les résultats booléens de `performAction` sont loggés
 * pour diagnostiquer pourquoi une saisie/un clic échoue.
 *
 * Ne logge jamais la valeur d'une saisie (PIN potentiellement inclus).
 */
class UssdActionPerformer {

    fun setText(node: AccessibilityNodeInfo, value: String): Boolean {
        val args = Bundle().apply {
            putCharSequence(
                AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE,
                value
            )
        }
        val ok = node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args)
        Log.d(TAG, "setText sur class=${node.className} -> $ok")
        return ok
    }

    /**
     * Saisie d'un PIN depuis un [CharArray] (même chemin que
     * [setText] ci-dessus, mais sans matérialiser le PIN en [String]).
     *
     * Le `CharArray` passé ici est effacé (`SecurePinEraser`) dans tous les cas (succès
     * ou exception levée par `performAction`).
     */
    fun setPin(node: AccessibilityNodeInfo, pin: CharArray): Boolean {
        try {
            val args = Bundle().apply {
                putCharSequence(
                    AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE,
                    CharBuffer.wrap(pin)
                )
            }
            val ok = node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args)
            Log.d(TAG, "setPin class=${node.className} longueur=${pin.size} → $ok")
            return ok
        } finally {
            SecurePinEraser.wipe(pin)
        }
    }

    fun click(node: AccessibilityNodeInfo): Boolean {
        val ok = node.performAction(AccessibilityNodeInfo.ACTION_CLICK)
        Log.d(
            TAG,
            "click sur class=${node.className} text=\"${node.text}\" desc=\"${node.contentDescription}\" -> $ok"
        )
        return ok
    }

    private companion object {
        const val TAG = "TgaUssdActionPerformer"
    }
}
