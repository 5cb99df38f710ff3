package com.galriren.momoassistant.service.accessibility

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.util.Log
import android.view.accessibility.AccessibilityNodeInfo
import com.galriren.momoassistant.MainActivity
import com.galriren.momoassistant.core.security.SecurePinEraser
import com.galriren.momoassistant.core.ussd.UssdActionDispatcher
import java.io.File

/**
 * Implémentation de [UssdActionDispatcher] par le service d'accessibilité.
 *
 * Orchestre [NodeTreeLogger] (arbre), [UssdNodeScanner] (candidats),
 * [UssdActionPerformer] (mécanisme) et [SecurePinEraser] (effaçage PIN).
 * Tout échec UI est journalisé puis renvoie une valeur typée.
 *
 * @param context contexte utilisé pour démarrer le composeur et [MainActivity].
 * @param rootProvider fournisseur de la racine de la fenêtre active.
 * @param windowsProvider fournisseur des racines des fenêtres visibles.
 * @param backAction action globale "retour" ; par défaut, ne fait rien et renvoie false.
 */
class AccessibilityUssdActionDispatcher(
    private val context: Context,
    private val rootProvider: () -> AccessibilityNodeInfo?,
    private val windowsProvider: () -> List<AccessibilityNodeInfo>,
    private val nodeScanner: UssdNodeScanner,
    private val actionPerformer: UssdActionPerformer,
    private val sessionManager: UssdSessionManager,
    private val backAction: () -> Boolean = { false },
) : UssdActionDispatcher {

    // ─── Device Dialer ─────────────────────────────────────────────

    /**
     * Lance le composeur pré-rempli via l'action standard `ACTION_DIAL`.
     * `ACTION_DIAL` ne compose pas directement ; l'utilisateur lance la session
     * depuis le composeur.
     */
    override fun dial(ussdCode: String) {
        Log.d(TAG, "dial() -> ACTION_DIAL")
        // Uri.encode turns '#' into %23. Unencoded, it would be read as a URI fragment and cut off
        // the end of the USSD code.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${Uri.encode(ussdCode)}")).apply {
            // context may be a service rather than an Activity, and starting an activity from a
            // non-Activity context needs NEW_TASK.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    // ─── Injection UI ─────────────────────────────────────────────

    override fun setText(value: String): Boolean {
        val root = rootProvider.invoke() ?: return logAndFail("setText", "rootInActiveWindow null")
        val inputField = nodeScanner.findInputField(root)
            ?: return logAndFail("setText", "aucun champ de saisie trouvé")
            .also { NodeTreeLogger.dump(root, "setText:champ introuvable") }
        return actionPerformer.setText(inputField, value)
    }

    // The caller hands over the PIN array. Each early return below wipes it first. On success the
    // array passes to actionPerformer.setPin, which then decides when it is wiped.
    override fun setPin(pin: CharArray): Boolean {
        val root = rootProvider.invoke() ?: run {
            SecurePinEraser.wipe(pin)
            return logAndFail("setPin", "rootInActiveWindow null")
        }
        val inputField = nodeScanner.findInputField(root) ?: run {
            SecurePinEraser.wipe(pin)   // arrêt anticipé -> effacement déterministe
            NodeTreeLogger.dump(root, "setPin:champ introuvable")
            return logAndFail("setPin", "aucun champ de saisie trouvé")
        }
        return actionPerformer.setPin(inputField, pin)
    }

    // ─── Interaction ───────────────────────────────────────────────

    override fun click(): Boolean {
        val root = rootProvider.invoke() ?: return logAndFail("click", "rootInActiveWindow null")
        val button = nodeScanner.findButton(root) ?: run {
            val failed = logAndFail("click", "aucun bouton trouvé")
            NodeTreeLogger.dump(root, "click:bouton introuvable")
            return failed
        }
        // Diagnostic : dimensions et propriétés du nœud ciblé par le matcher, avant toute action.
        val bounds = Rect().apply { button.getBoundsInScreen(this) }
        Log.d(TAG, "click: candidat pkg=${root.packageName} class=${button.className} " +
            "text=\"${button.text}\" desc=\"${button.contentDescription}\" " +
            "clickable=${button.isClickable} bounds=$bounds")
        // Diagnostic : dump de l'arborescence depuis la racine avant la tentative de clic.
        NodeTreeLogger.dump(root, "click:pré-clic pkg=${root.packageName}")
        // Clic sur le nœud uniquement (jamais global).
        return actionPerformer.click(button)
    }

    override fun hasInputField(): Boolean {
        // A missing root counts as "no field" rather than a failure, and nothing is logged.
        val root = rootProvider.invoke() ?: return false
        return nodeScanner.findInputField(root) != null
    }

    // ─── Navigation & restauration de session ──────────────────────

    override fun pressBack(): Boolean {
        Log.d(TAG, "pressBack() -> GLOBAL_ACTION_BACK")
        return backAction.invoke()
    }

    override fun returnToApp() {
        Log.d(TAG, "returnToApp() -> lance MainActivity au premier plan")
        val intent = Intent(context, com.galriren.momoassistant.MainActivity::class.java).apply {
            // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
            // stacking a new one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        }
        context.startActivity(intent)
    }

    // ─── Navigation par arbre (sélection du SIM) ───────────────────

    /**
     * Recherche ([AccessibilityNodeInfo.findAccessibilityNodeInfosByText]) le texte voulu
     * dans l'arbre de la fenêtre active, puis clique via [UssdActionPerformer.click] le
     * nœud trouvé ou son premier ancêtre cliquable (jusqu'à 5 niveaux).
     *
     * Quand [sessionManager] attend une saisie PIN, le détail des candidats n'est pas
     * journalisé et [appendSimDiag] masque ce qu'il écrit.
     *
     * Si [preferredIndex] est fourni et valide dans la liste des résultats, ce candidat est
     * essayé en premier ; s'il n'a ni lui-même ni ancêtre cliquable, on retombe sur le
     * premier candidat cliquable de la liste.
     */
    override fun clickNodeContaining(text: String, preferredIndex: Int?): Boolean {
        // Read once on entry, so whether the tree and candidate details are logged stays fixed for
        // this call. appendSimDiag checks the flag again on every write.
        val redactedForPin = sessionManager.awaitingPinInput
        val root = rootProvider.invoke() ?: run {
            appendSimDiag("FAIL rootInActiveWindow null")
            Log.w(TAG, "clickNodeContaining($text): rootInActiveWindow null")
            return false
        }
        appendSimDiag("START clickNodeContaining($text) pkg=${root.packageName}")
        // Structure complète capturée avant la tentative de clic, sauf pendant la saisie PIN.
        if (!redactedForPin) NodeTreeLogger.dump(root, "clickNodeContaining($text)")
        val candidates = root.findAccessibilityNodeInfosByText(text)
        val count = candidates?.size ?: 0
        appendSimDiag("findByText=$count preferredIndex=$preferredIndex")
        Log.d(TAG, "clickNodeContaining($text): findByText -> $count nœud(s) preferredIndex=$preferredIndex")
        if (candidates.isNullOrEmpty()) {
            appendSimDiag("RESULT=FAIL aucun nœud avec ce texte")
            Log.w(TAG, "clickNodeContaining($text): aucun nœud avec ce texte")
            return false
        }
        // En mode PIN, le détail des nœuds n'est pas journalisé.
        if (redactedForPin) {
            appendSimDiag("  candidats=$count détail masqué -- fenêtre PIN active")
            Log.d(TAG, "clickNodeContaining($text): $count candidat(s), détail masqué -- fenêtre PIN active")
        } else {
            candidates.forEachIndexed { i, node ->
                appendSimDiag("  candidat[$i] text=\"${node.text}\" class=${node.className} clickable=${node.isClickable}")
                Log.d(TAG, "  candidat[$i] text=\"${node.text}\" class=${node.className} clickable=${node.isClickable}")
                var parent = node.parent
                // This logs five ancestor levels, the same depth clickCandidateOrAncestor climbs.
                // Once the root is passed, the remaining lines print null.
                for (depth in 1 until 6) {
                    appendSimDiag("    parent[$depth] class=${parent?.className} clickable=${parent?.isClickable} text=\"${parent?.text}\"")
                    Log.d(TAG, "    parent[$depth] class=${parent?.className} clickable=${parent?.isClickable} text=\"${parent?.text}\"")
                    parent = parent?.parent
                }
            }
        }
        // Le candidat à preferredIndex est essayé en premier ; à défaut, repli sur l'ordre de la liste.
        if (preferredIndex != null && candidates.indices.contains(preferredIndex)) {
            val preferred = candidates[preferredIndex]
            val direct = clickCandidateOrAncestor(preferred)
            if (direct != null) {
                appendSimDiag("ACTION_CLICK preferredIndex=$preferredIndex -> $direct")
                Log.d(TAG, "clickNodeContaining($text): ACTION_CLICK preferredIndex=$preferredIndex -> $direct")
                return direct
            }
            appendSimDiag("preferredIndex=$preferredIndex non cliquable, repli sur le 1er candidat")
            Log.d(TAG, "clickNodeContaining($text): preferredIndex=$preferredIndex non cliquable, repli sur le 1er candidat")
        }
        // This returns the result of the first candidate that has a clickable self or ancestor,
        // even when that click returns false. Only when no candidate has one does the method fall
        // through to false.
        for (node in candidates) {
            val result = clickCandidateOrAncestor(node)
            if (result != null) {
                appendSimDiag("ACTION_CLICK (repli) class=${node.className} -> $result")
                Log.d(TAG, "clickNodeContaining($text): ACTION_CLICK (repli) -> $result")
                return result
            }
        }
        appendSimDiag("RESULT=FAIL texte trouvé mais aucun ancêtre cliquable")
        Log.w(TAG, "clickNodeContaining($text): texte trouvé mais aucun ancêtre cliquable")
        return false
    }

    /** Essaie le nœud lui-même puis remonte jusqu'à 5 ancêtres ; null si aucun n'est cliquable. */
    private fun clickCandidateOrAncestor(candidate: AccessibilityNodeInfo): Boolean? {
        // This returns the click's own Boolean, so false means a clickable node was found but the
        // click failed. Null means nothing clickable was found, which lets the caller keep
        // searching.
        if (candidate.isClickable) return actionPerformer.click(candidate)
        var parent = candidate.parent
        var depth = 0
        // depth counts ancestors already checked. The walk stops after the fifth ancestor or at
        // the root, whichever comes first.
        while (parent != null && depth < 5) {
            depth++
            if (parent.isClickable) return actionPerformer.click(parent)
            parent = parent.parent
        }
        return null
    }

    /** Texte complet de la fenêtre active, ou null sans racine. */
    override fun currentScreenText(): String? {
        val root = rootProvider.invoke() ?: return null
        return root.collectScreenText()
    }

    // ─── Diagnostic ────────────────────────────────────────────────

    /**
     * Sonde de diagnostic de la cible du clic, exposée hors de [UssdActionDispatcher].
     *
     * @return [UssdClickDiagnostic] avec la classe, le texte et la description du nœud
     *   ciblé et la valeur de retour de [UssdActionPerformer.click].
     */
    fun diagnoseClickTarget(): UssdClickDiagnostic {
        val root = rootProvider.invoke()
        if (root == null) {
            Log.w(TAG, "diagnoseClickTarget: rootInActiveWindow null")
            // No root and no button return different flag pairs: (false, false) here, and (true,
            // false) below.
            return UssdClickDiagnostic(false, false)
        }
        val target = nodeScanner.findButton(root)
        if (target == null) {
            Log.w(TAG, "diagnoseClickTarget: aucun bouton trouvé par le matcher")
            NodeTreeLogger.dump(root, "diagnoseClickTarget:bouton introuvable")
            return UssdClickDiagnostic(true, false)
        }
        val className = target.className?.toString()
        val text = target.text?.toString()
        val contentDescription = target.contentDescription?.toString()
        // This really clicks the target, so the probe acts on the screen just like click(). The
        // fields above are read first, so they describe the node as it was before the action.
        val result = actionPerformer.click(target)
        return UssdClickDiagnostic(
            true,
            true,
            className,
            text,
            contentDescription,
            result,
        )
    }

    private fun logAndFail(action: String, reason: String): Boolean {
        Log.w(TAG, "$action a échoué : $reason")
        return false
    }

    /** Trace diagnostique des choix SIM dans un fichier du stockage externe de l'application. */
    private fun appendSimDiag(msg: String) {
        // En fenêtre de saisie PIN, aucun texte n'est persisté.
        val safe = if (sessionManager.awaitingPinInput) "<masqué:pin_entry>" else msg
        // Write failures are swallowed, so diagnostics never change the outcome of a click. Each
        // line is prefixed with a millisecond timestamp.
        try {
            File(context.getExternalFilesDir(null), "sim_picker_diag.txt")
                .appendText("${System.currentTimeMillis()} $safe\n")
        } catch (_: Exception) {}
    }

    private companion object {
        const val TAG = "TgaUssdDispatcher"
    }
}
