// Stand-in for the phone's dialer and the operator's USSD network, for Robolectric. When the app
// starts ACTION_DIAL with a USSD code, the dialer screen (the dialled code and its call button) is
// shown to the app's accessibility service as its active window; a tap on the call button opens a
// USSD session. The network answers each input after a short delay with a dialog (message, input
// field, Send and Cancel buttons) and the matching window event: menus built from the dialled
// code, then the prompts of the chosen service (number, amount, reference, PIN), a confirmation
// naming the recipient, amount, number and reference before the PIN, and the outcome, in the
// wording the app's MTN / Moov parsers read. The PIN is checked and the balance kept here.
// Needs the shadow below: @Config(shadows = [DialerUssdStandIn.ShadowDialerNode::class]).
package com.galriren.momoassistant.stubs

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityNodeInfo
import org.robolectric.shadows.ShadowAccessibilityRecord
import org.robolectric.util.ReflectionHelpers
import java.util.Locale

class DialerUssdStandIn(
    private val service: AccessibilityService,
    /** The wallet PIN the network accepts. */
    private val pin: String,
    /** Wallet balance, debited by each transfer. */
    var balance: Double = 50_000.0,
    /** Name the network shows for any recipient number. */
    var recipientName: String = "KOFFI JEAN",
) {
    enum class Prompt { NUMBER, NUMBER_AGAIN, AMOUNT, REFERENCE, PIN }
    enum class Wording { MTN_FR, MTN_EN, MOOV }

    /** An operator's menu: services by menu path (choices joined by '.'), and its wording. */
    class Menu(val wording: Wording, val services: Map<String, List<Prompt>>)

    /** Every screen the network showed, in order. */
    val screens = mutableListOf<String>()
    /** Dialled codes, in order. */
    val dialled = mutableListOf<String>()

    private val main = Handler(Looper.getMainLooper())
    private var session: Session? = null

    /** Connects the service as the system does when the user enables it, and watches for dials. */
    fun start(): DialerUssdStandIn {
        ReflectionHelpers.callInstanceMethod<Any>(service, "onServiceConnected")
        main.post(::watchDials)
        return this
    }

    fun stop() = main.removeCallbacksAndMessages(null)

    private fun watchDials() {
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        while (true) {
            val intent = started.nextStartedActivity ?: break
            if (intent.action == Intent.ACTION_DIAL) showDialer(intent.data!!.schemeSpecificPart)
        }
        main.postDelayed(::watchDials, 100)
    }

    private fun showDialer(code: String) {
        dialled += code
        val root = node("android.widget.FrameLayout", DIALER_PKG)
        root.add(node("android.widget.TextView", DIALER_PKG, text = code))
        root.add(node("android.widget.ImageButton", DIALER_PKG, description = "composer", onClick = {
            main.postDelayed({ open(code) }, NETWORK_DELAY_MS)
        }))
        show(root, "com.android.dialer.main.impl.MainActivity", DIALER_PKG)
    }

    private fun open(code: String) {
        val parts = code.trim('*', '#').split('*')
        val menu = MENUS[parts.first()]
        if (menu == null) return dialog(Screen("Code USSD inconnu", input = false), Wording.MTN_FR)
        val s = Session(parts.first(), menu).also { session = it }
        // Values given in the code are taken as if typed, in order.
        var screen = s.menuScreen("")
        for (value in parts.drop(1)) screen = s.feed(value)
        dialog(screen, menu.wording)
    }

    private fun dialog(screen: Screen, wording: Wording) {
        screens += screen.text
        val en = wording == Wording.MTN_EN
        val root = node("android.widget.FrameLayout", PHONE_PKG)
        root.add(node("android.widget.TextView", PHONE_PKG, text = screen.text))
        if (screen.input) {
            root.add(node("android.widget.EditText", PHONE_PKG, onSetText = { session?.typed = it }))
            root.add(node("android.widget.Button", PHONE_PKG, text = if (en) "Cancel" else "Annuler", onClick = { main.post(::close) }))
            root.add(node("android.widget.Button", PHONE_PKG, text = if (en) "Send" else "Envoyer", onClick = {
                val s = session
                if (s != null) main.postDelayed({ if (session === s) dialog(s.feed(s.typed), wording) }, s.replyDelay())
            }))
        } else {
            session = null
            root.add(node("android.widget.Button", PHONE_PKG, text = "OK", onClick = { main.post(::close) }))
        }
        show(root, "android.app.AlertDialog", PHONE_PKG)
    }

    private fun close() {
        session = null
        show(node("android.widget.FrameLayout", PHONE_PKG), "android.widget.FrameLayout", PHONE_PKG)
    }

    private fun show(root: AccessibilityNodeInfo, className: String, pkg: String) {
        shadowOf(service).setRootInActiveWindow(root)
        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
            this.className = className
            packageName = pkg
        }
        Shadow.extract<ShadowAccessibilityRecord>(event).setSourceNode(root)
        service.onAccessibilityEvent(event)
    }

    private class Screen(val text: String, val input: Boolean = true)

    private inner class Session(val code: String, val menu: Menu) {
        var typed = ""
        private var path = ""
        private var prompts: List<Prompt>? = null
        private var step = 0
        private var number: String? = null
        private var amount: Double? = null
        private var reference: String? = null
        private val w get() = menu.wording

        /** The PIN check takes longer than a menu step, as on the network. */
        fun replyDelay() = if (prompts?.getOrNull(step) == Prompt.PIN) PIN_DELAY_MS else NETWORK_DELAY_MS

        fun feed(input: String): Screen {
            typed = ""
            val asked = prompts ?: return choose(input)
            when (asked[step]) {
                Prompt.NUMBER -> number = input
                Prompt.NUMBER_AGAIN -> if (input != number) return Screen(text(w, "mismatch"), input = false)
                Prompt.AMOUNT -> amount = input.toDoubleOrNull()
                Prompt.REFERENCE -> reference = input
                Prompt.PIN -> return outcome(input)
            }
            step++
            return promptScreen()
        }

        private fun choose(choice: String): Screen {
            val next = if (path.isEmpty()) choice else "$path.$choice"
            menu.services[next]?.let { prompts = it; path = next; return promptScreen() }
            if (menu.services.keys.none { it.startsWith("$next.") }) return Screen(text(w, "invalid"), input = false)
            path = next
            return menuScreen(next)
        }

        fun menuScreen(prefix: String): Screen {
            val options = menu.services.keys
                .filter { prefix.isEmpty() || it.startsWith("$prefix.") }
                .map { it.removePrefix(if (prefix.isEmpty()) "" else "$prefix.").substringBefore('.') }
                .distinct().sortedBy { it.toInt() }
            val title = "${text(w, "title")} *$code#" + if (prefix.isEmpty()) "" else " > $prefix"
            return Screen(title + options.joinToString("") { "\n$it) ${text(w, "option")} ${listOf(prefix, it).filter(String::isNotEmpty).joinToString(".")}" })
        }

        private fun promptScreen(): Screen = when (prompts!![step]) {
            Prompt.PIN -> Screen(if (amount != null) confirmation() else text(w, "pin"))
            else -> Screen(text(w, prompts!![step].name))
        }

        private fun confirmation(): String {
            val amt = money(amount!!)
            val ref = reference?.let { if (w == Wording.MTN_EN) " Reference: $it." else " Ref: $it." }.orEmpty()
            return when (w) {
                Wording.MTN_FR -> "Confirmer le paiement de $amt FCFA pour $recipientName $number.$ref Entrez votre code secret"
                Wording.MTN_EN -> "CASHIN TO $recipientName $number GHS $amt.$ref Enter MM PIN"
                Wording.MOOV -> "Vous voulez transferer $amt FCFA a Customer $number $recipientName. Frais de transaction : 0 FCFA.$ref Entrez votre code secret"
            }
        }

        private fun outcome(entered: String): Screen {
            if (entered != pin) return Screen(text(w, "wrongPin"), input = false)
            val amt = amount
            if (amt != null && amt > balance) return Screen(text(w, "insufficient"), input = false)
            if (amt != null) balance -= amt
            val bal = money(balance)
            val ref = reference?.let { if (w == Wording.MTN_EN) " Reference: $it." else " Ref: $it." }.orEmpty()
            return Screen(input = false, text = when {
                amt == null && w == Wording.MTN_EN -> "Current Balance: GHS $bal. Available Balance: GHS $bal."
                amt == null && w == Wording.MOOV -> "Compte Principal : $bal FCFA"
                amt == null -> "Solde disponible: $bal FCFA"
                w == Wording.MTN_EN -> "Cash In made for GHS ${money(amt)} to $recipientName ($number).$ref Current Balance: GHS $bal. Available Balance: GHS $bal."
                w == Wording.MOOV -> "Vous avez envoye ${money(amt)} FCFA a $number.$ref Nouveau solde : $bal FCFA"
                else -> "Depot de ${money(amt)} FCFA pour $recipientName ($number) effectue.$ref Solde disponible: $bal FCFA"
            })
        }

        private fun money(value: Double) =
            if (w == Wording.MTN_EN) String.format(Locale.US, "%,.2f", value) else value.toLong().toString()
    }

    /** Text nodes; clicks and typing reach the network through the node's action listener. */
    private fun node(
        className: String,
        pkg: String,
        text: String? = null,
        description: String? = null,
        onClick: (() -> Unit)? = null,
        onSetText: ((String) -> Unit)? = null,
    ): AccessibilityNodeInfo = AccessibilityNodeInfo.obtain().also { n ->
        n.className = className
        n.packageName = pkg
        n.text = text
        n.contentDescription = description
        n.isClickable = onClick != null
        n.isEditable = onSetText != null
        n.isEnabled = true
        Shadow.extract<ShadowAccessibilityNodeInfo>(n).setOnPerformActionListener { action, args ->
            when {
                action == AccessibilityNodeInfo.ACTION_CLICK && onClick != null -> { onClick(); true }
                action == AccessibilityNodeInfo.ACTION_SET_TEXT && onSetText != null -> {
                    // Read now: the caller wipes a PIN's characters as soon as the action returns.
                    onSetText(args?.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE)?.toString().orEmpty())
                    true
                }
                else -> false
            }
        }
    }

    private fun AccessibilityNodeInfo.add(child: AccessibilityNodeInfo) =
        Shadow.extract<ShadowAccessibilityNodeInfo>(this).addChild(child)

    /** The system's text search over a window's nodes (case-insensitive, text or description). */
    @Implements(AccessibilityNodeInfo::class)
    class ShadowDialerNode : ShadowAccessibilityNodeInfo() {
        @RealObject private lateinit var self: AccessibilityNodeInfo

        @Implementation
        protected fun findAccessibilityNodeInfosByText(text: String): List<AccessibilityNodeInfo> {
            val found = mutableListOf<AccessibilityNodeInfo>()
            fun visit(n: AccessibilityNodeInfo) {
                // A node with text is matched on its text alone, and an empty search text matches
                // every node with text or a description. The platform search matches text and
                // content description separately and finds nothing for empty text.
                if ((n.text ?: n.contentDescription)?.contains(text, ignoreCase = true) == true) found += n
                for (i in 0 until n.childCount) visit(n.getChild(i))
            }
            visit(self)
            return found
        }
    }

    companion object {
        const val DIALER_PKG = "com.android.dialer"
        const val PHONE_PKG = "com.android.phone"
        const val NETWORK_DELAY_MS = 400L
        const val PIN_DELAY_MS = 1_500L

        private val TRANSFER = listOf(Prompt.NUMBER, Prompt.NUMBER_AGAIN, Prompt.AMOUNT, Prompt.REFERENCE, Prompt.PIN)
        private val PIN_ONLY = listOf(Prompt.PIN)

        /** Menus by base code; tests and the start may add their own. */
        val MENUS: MutableMap<String, Menu> = mutableMapOf(
            "840" to Menu(Wording.MTN_FR, mapOf(
                "1" to PIN_ONLY, "3.1" to TRANSFER, "5.1" to TRANSFER - Prompt.REFERENCE, "6.2" to PIN_ONLY, "8" to TRANSFER,
                "54" to listOf(Prompt.NUMBER, Prompt.AMOUNT, Prompt.REFERENCE, Prompt.PIN),
            )),
            "171" to Menu(Wording.MTN_EN, mapOf(
                "1.1" to TRANSFER, "2.1" to TRANSFER - Prompt.REFERENCE, "3.1" to TRANSFER - Prompt.REFERENCE,
                "7.1" to PIN_ONLY, "7.2.1" to PIN_ONLY,
            )),
            "811" to Menu(Wording.MOOV, mapOf(
                "1.1.1" to TRANSFER - Prompt.REFERENCE, "2.2" to TRANSFER - Prompt.REFERENCE, "7.1" to PIN_ONLY,
            )),
        )

        private fun text(w: Wording, key: String): String = if (w == Wording.MTN_EN) when (key) {
            "title" -> "MTN Mobile Money"
            "option" -> "Option"
            "NUMBER" -> "Enter mobile number"
            "NUMBER_AGAIN" -> "Confirm mobile number"
            "AMOUNT" -> "Enter amount"
            "REFERENCE" -> "Enter reference"
            "pin" -> "Enter MM PIN"
            "wrongPin" -> "Transaction failed: Invalid PIN."
            "insufficient" -> "Transaction failed: insufficient balance."
            "mismatch" -> "Numbers do not match."
            else -> "Invalid choice."
        } else when (key) {
            "title" -> if (w == Wording.MOOV) "Moov Money" else "MTN MoMo"
            "option" -> "Service"
            "NUMBER" -> "Entrez le numero du beneficiaire"
            "NUMBER_AGAIN" -> "Confirmez le numero du beneficiaire"
            "AMOUNT" -> "Entrez le montant"
            "REFERENCE" -> "Entrez la reference"
            "pin" -> "Entrez votre code secret"
            "wrongPin" -> if (w == Wording.MOOV) "Code secret incorrect" else "Transaction failed: Invalid PIN."
            "insufficient" -> if (w == Wording.MOOV) "Votre solde est insuffisant" else "Transaction failed: insufficient balance."
            "mismatch" -> "Les numeros ne correspondent pas."
            else -> "Choix invalide."
        }
    }
}
