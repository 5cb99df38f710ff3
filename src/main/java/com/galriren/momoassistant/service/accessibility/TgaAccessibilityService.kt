package com.galriren.momoassistant.service.accessibility

import android.Manifest
import android.accessibilityservice.AccessibilityService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

import com.galriren.momoassistant.TgaMomoApplication

/**
 * Service Accessibility : traduit les événements Android en événements
 * internes USSD, et publie le dispatcher d'actions ainsi que l'hôte d'overlay
 * dans AppContainer tant que le service est actif.
 *
 * Tout est loggé sous le tag TgaAccessibilityService pour le diagnostic
 * en ligne de commande (adb logcat -s TgaAccessibilityService).
 */
class TgaAccessibilityService : AccessibilityService() {

    private val nodeMatcher: DialerNodeMatcher = GenericTextDialerNodeMatcher()
    private val nodeScanner = UssdNodeScanner(nodeMatcher)

    private val eventRouter by lazy { UssdAccessibilityEventRouter(nodeScanner, packageName) }
    private val sessionManager by lazy { (application as TgaMomoApplication).container.ussdSessionManager }
    private val bridge by lazy {
        AccessibilityUssdBridge(
            sessionManager,
            (application as TgaMomoApplication).container.diagnosticTraceStore
        )
    }
    private val actionDispatcher by lazy {
        AccessibilityUssdActionDispatcher(
            context = this,
            rootProvider = { rootInActiveWindow },
            windowsProvider = {
                windows?.mapNotNull { window -> window.root } ?: emptyList()
            },
            nodeScanner = nodeScanner,
            actionPerformer = UssdActionPerformer(),
            sessionManager = sessionManager,
            backAction = {
                // Fermeture via l'action globale « retour ».
                performGlobalAction(GLOBAL_ACTION_BACK)
            }
        )
    }

    // PIN jamais loggé
    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        val internal = eventRouter.route(event)
        bridge.onEvent(internal)
        // Pendant la saisie du PIN, l'événement interne est remplacé par un marqueur.
        val safeInternal = if (sessionManager.awaitingPinInput) {
            "<masqué:pin_entry>"
        } else {
            internal
        }
        Log.d(TAG, "event=${event.eventType} package=${event.packageName} class=${event.className} -> internal=$safeInternal session=${sessionManager.currentState}")
    }

    override fun onInterrupt() {
        Log.d(TAG, "onInterrupt")
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        Log.d(
            TAG,
            "onServiceConnected : service Accessibility actif, dispatcher publié dans " +
                "AppContainer"
        )
        (application as TgaMomoApplication).container.liveUssdActionDispatcher =
            actionDispatcher
        (application as TgaMomoApplication).container.accessibilityOverlayHost = overlayHost
        registerDebugReceiver()
    }

    private val overlayHost = object : AccessibilityOverlayHost {
        override fun addOverlayView(view: View, params: WindowManager.LayoutParams) {
            (getSystemService(Context.WINDOW_SERVICE) as WindowManager).addView(view, params)
        }

        override fun removeOverlayView(view: View) {
            (getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(view)
        }
    }

    /**
     * Récepteur de broadcast de debug : permet de déclencher des actions
     * depuis le shell (`adb shell am broadcast -a
     * com.galriren.momoassistant.DEBUG_CLICK`). L'expéditeur doit tenir
     * DUMP, que le shell a et qu'aucune application installée n'obtient.
     *
     * Actions reconnues :
     * - `com.galriren.momoassistant.DEBUG_CLICK` : logge le diagnostic de la
     *   cible de clic.
     * - `com.galriren.momoassistant.DEBUG_DIAL` (extra "code", "*171#" par défaut) :
     *   compose le code USSD via le dispatcher.
     */
    private val debugReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                ACTION_DEBUG_CLICK -> {
                    val diagnostic = actionDispatcher.diagnoseClickTarget()
                    Log.d(TAG, "DEBUG_CLICK diagnostic=$diagnostic")
                }
                ACTION_DEBUG_DIAL -> {
                    val code = intent.getStringExtra(EXTRA_CODE) ?: "*171#"
                    Log.d(TAG, "DEBUG_DIAL code=$code")
                    actionDispatcher.dial(code)
                }
            }
        }
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy : service Accessibility coupé, dispatcher retiré de AppContainer")
        (application as TgaMomoApplication).container.liveUssdActionDispatcher = null
        (application as TgaMomoApplication).container.accessibilityOverlayHost = null
        unregisterReceiver(debugReceiver)
        super.onDestroy()
    }

    private fun registerDebugReceiver() {
        val filter = IntentFilter().apply {
            addAction(ACTION_DEBUG_DIAL)
            addAction(ACTION_DEBUG_CLICK)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(debugReceiver, filter, Manifest.permission.DUMP, null, Context.RECEIVER_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            registerReceiver(debugReceiver, filter, Manifest.permission.DUMP, null)
        }
    }

    private companion object {
        const val TAG = "TgaAccessibilityService"
        const val ACTION_DEBUG_DIAL = "com.galriren.momoassistant.DEBUG_DIAL"
        const val ACTION_DEBUG_CLICK = "com.galriren.momoassistant.DEBUG_CLICK"
        const val EXTRA_CODE = "code"
    }
}
