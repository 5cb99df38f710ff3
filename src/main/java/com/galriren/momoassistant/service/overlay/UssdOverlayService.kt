/*
 * Hosts a Compose screen in a full-screen window over other apps while a USSD session runs.
 * Intents sent by the companion helpers put the title, masked phone, debug flag and result outcome
 * into Compose state. A coroutine started in onCreate combines the session manager's state with
 * the debug trace steps to derive the current step. Each emission or result update calls
 * updateVisibility, which attaches the view only after a show request, while the session is in an
 * active state or a result is set, and detaches it otherwise. Destroying the service removes the
 * window and brings MainActivity forward.
 */
package com.galriren.momoassistant.service.overlay

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.view.WindowManager
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.galriren.momoassistant.MainActivity
import com.galriren.momoassistant.TgaMomoApplication
import com.galriren.momoassistant.core.theme.TgaMomoContentTheme
import com.galriren.momoassistant.presentation.transaction.TransactionResultOutcome
import com.galriren.momoassistant.presentation.transaction.UssdProcessingScreen
import com.galriren.momoassistant.presentation.transaction.UssdProcessingStep
import com.galriren.momoassistant.presentation.transaction.deriveProcessingStep
import com.galriren.momoassistant.service.accessibility.UssdSessionState
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Shows the USSD processing screen as a **full-screen** overlay window while a USSD session is running.
 *
 * When the app's accessibility service is connected, the ComposeView is added through its
 * [com.galriren.momoassistant.service.accessibility.AccessibilityOverlayHost] as a `TYPE_ACCESSIBILITY_OVERLAY`.
 * Otherwise the service adds a `TYPE_APPLICATION_OVERLAY` window through its own `WindowManager`, which
 * requires the draw-over-other-apps permission.
 *
 * Cancel calls `UssdSessionManager.requestCancellation()`.
 */
class UssdOverlayService : LifecycleService(), ViewModelStoreOwner, SavedStateRegistryOwner {

    /**
     * The service is its own ViewModelStoreOwner and SavedStateRegistryOwner because a ComposeView
     * in a window that no activity owns needs these owners set on its view tree.
     */
    private val store = ViewModelStore()
    private val savedStateRegistryController = SavedStateRegistryController.create(this)
    /**
     * Set only on the fallback path and kept, so detach removes the view from the same
     * WindowManager that added it.
     */
    private var windowManager: WindowManager? = null
    private var composeView: ComposeView? = null
    /**
     * Records which path attached the current view, so detach removes it through the matching
     * host.
     */
    private var usingAccessibilityOverlay = false

    /**
     * Compose snapshot state: the screen already composed recomposes when these change, so updates
     * need no re-attach.
     */
    private var titleState by mutableStateOf("")
    private var maskedPhoneState by mutableStateOf("")
    private var showDebugState by mutableStateOf(false)
    private var resultOutcomeState by mutableStateOf<TransactionResultOutcome?>(null)
    private var currentStepState by mutableStateOf(UssdProcessingStep.PREPARING)
    /**
     * Stays false until a SHOW intent arrives, so engine state alone never shows the overlay.
     */
    private var requestedVisible = false
    /**
     * Caches the latest session state so a result update can re-evaluate visibility without
     * waiting for a new emission.
     */
    private var lastSessionState: UssdSessionState = UssdSessionState.IDLE

    override val viewModelStore: ViewModelStore
        get() = store

    override val savedStateRegistry: SavedStateRegistry
        get() = savedStateRegistryController.savedStateRegistry

    override fun onCreate() {
        super.onCreate()
        // performAttach has to come before performRestore, both during onCreate; null means there
        // is no saved state to restore.
        savedStateRegistryController.performAttach()
        savedStateRegistryController.performRestore(null)
        // The collection runs in lifecycleScope, so it is cancelled when the service is destroyed.
        observeEngineState()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (intent == null) return START_NOT_STICKY
        when (intent.action) {
            ACTION_SHOW -> {
                // Missing extras become empty strings. This branch doesn't call updateVisibility;
                // visibility is re-evaluated when the observed flows next emit.
                titleState = intent.getStringExtra(EXTRA_TITLE).orEmpty()
                maskedPhoneState = intent.getStringExtra(EXTRA_MASKED_PHONE).orEmpty()
                showDebugState = intent.getBooleanExtra(EXTRA_SHOW_DEBUG, false)
                // Clears any earlier outcome so a previous session's result can't keep the new
                // overlay shown.
                resultOutcomeState = null
                requestedVisible = true
            }
            ACTION_HIDE -> {
                // onDestroy then detaches the view and brings the app forward.
                stopSelf()
            }
            ACTION_UPDATE_RESULT -> {
                // A missing extra or a name that matches no enum constant leaves the outcome null
                // instead of throwing.
                resultOutcomeState = intent
                    .getStringExtra(EXTRA_RESULT_OUTCOME)
                    ?.let { runCatching { TransactionResultOutcome.valueOf(it) }.getOrNull() }
                // Uses the cached state: a non-null outcome keeps the overlay up after the session
                // leaves the active states, while null hides it if that state is inactive.
                updateVisibility(lastSessionState)
            }
        }
        return START_NOT_STICKY
    }

    private fun observeEngineState() {
        val container = (application as TgaMomoApplication).container
        lifecycleScope.launch {
            // combine emits once both flows have emitted, then on every change of either, pairing
            // the session state with the step derived from both.
            combine(container.ussdSessionManager.state, container.ussdDebugTrace.steps) { snapshot, steps ->
                snapshot.state to deriveProcessingStep(snapshot.state, steps)
            }.collect { (sessionState, step) ->
                lastSessionState = sessionState
                currentStepState = step
                updateVisibility(sessionState)
            }
        }
    }

    private fun updateVisibility(sessionState: UssdSessionState) {
        // Example: after SHOW, WAITING_FOR_INPUT shows the overlay; a state outside the set with
        // no outcome hides it; a later non-null outcome shows it again.
        val shouldShow = requestedVisible && (sessionState in VISIBLE_DURING_STATES || resultOutcomeState != null)
        if (shouldShow) attachOverlayView() else detachOverlayView()
    }

    private fun attachOverlayView() {
        // Repeated emissions while shown add no second window.
        if (composeView != null) return

        // Opaque background on the ComposeView's own View layer so nothing underneath shows through.
        val view = ComposeView(this).apply {
            setBackgroundColor(Color.parseColor("#FF0B0F0B"))
            // The tree owners are set before the view is added; Compose looks them up from the
            // view tree when the window attaches.
            setViewTreeLifecycleOwner(this@UssdOverlayService)
            setViewTreeViewModelStoreOwner(this@UssdOverlayService)
            setViewTreeSavedStateRegistryOwner(this@UssdOverlayService)
            setContent {
                TgaMomoContentTheme {
                    // Keyed on the service, the same lambda survives recomposition; the container
                    // is looked up only when Cancel is pressed.
                    val onCancel = remember(this@UssdOverlayService) {
                        {
                            (application as TgaMomoApplication).container.ussdSessionManager
                                .requestCancellation()
                        }
                    }
                    UssdProcessingScreen(
                        titleState,
                        maskedPhoneState,
                        showDebugState,
                        currentStepState,
                        resultOutcomeState,
                        onCancel,
                    )
                }
            }
        }

        // Read on every attach, so the accessibility path is used whenever the host is present at
        // that moment.
        val accessibilityOverlayHost = (application as TgaMomoApplication).container.accessibilityOverlayHost
        if (accessibilityOverlayHost != null) {
            // Accessibility service is connected: host the view as an accessibility overlay.
            usingAccessibilityOverlay = true
            accessibilityOverlayHost.addOverlayView(view, overlayLayoutParams(isAccessibilityOverlay = true))
        } else {
            // Fallback: use TYPE_APPLICATION_OVERLAY via the service's own WindowManager. Requires
            // the draw-over-other-apps permission.
            usingAccessibilityOverlay = false
            windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
            windowManager?.addView(view, overlayLayoutParams(isAccessibilityOverlay = false))
        }
        composeView = view
    }

    private fun detachOverlayView() {
        val view = composeView ?: return
        if (usingAccessibilityOverlay) {
            val host = (application as TgaMomoApplication).container.accessibilityOverlayHost
            host?.removeOverlayView(view)
        } else {
            windowManager?.removeView(view)
        }
        // Clearing it lets the next attach build a fresh ComposeView.
        composeView = null
    }

    /**
     * MATCH_PARENT in both directions fills the screen; only the window type differs between the
     * two paths.
     */
    private fun overlayLayoutParams(isAccessibilityOverlay: Boolean): WindowManager.LayoutParams =
        WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            if (isAccessibilityOverlay) WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
            else WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            // Keep the screen on while the overlay is shown; the overlay never takes key focus.
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.OPAQUE,
        ).apply {
            // Full alpha and no dimming, together with the opaque format, keep the window fully
            // drawn with nothing dimmed behind it.
            alpha = 1f
            dimAmount = 0f
        }

    override fun onDestroy() {
        // Removed before super.onDestroy moves the lifecycle to DESTROYED and cancels the
        // collecting coroutine.
        detachOverlayView()
        // Return the user to the app once the overlay goes away.
        bringAppToForeground()
        super.onDestroy()
    }

    private fun bringAppToForeground() {
        val launchIntent = Intent(this, MainActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from a service context; REORDER_TO_FRONT
            // moves an existing MainActivity to the front instead of creating another.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        }
        startActivity(launchIntent)
    }

    companion object {
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_MASKED_PHONE = "extra_masked_phone"
        private const val EXTRA_SHOW_DEBUG = "extra_show_debug"
        private const val EXTRA_RESULT_OUTCOME = "extra_result_outcome"
        private const val ACTION_SHOW = "com.galriren.momoassistant.overlay.SHOW"
        private const val ACTION_HIDE = "com.galriren.momoassistant.overlay.HIDE"
        private const val ACTION_UPDATE_RESULT = "com.galriren.momoassistant.overlay.UPDATE_RESULT"

        /**
         * States in which the overlay shows even without a result outcome.
         */
        private val VISIBLE_DURING_STATES = setOf(
            UssdSessionState.WAITING_FOR_DIALOG,
            UssdSessionState.WAITING_FOR_INPUT,
            UssdSessionState.WAITING_FOR_NETWORK_RESPONSE,
            UssdSessionState.WAITING_FOR_RESULT,
        )

        /**
         * Creates the service if it isn't running; onCreate then starts observing before this SHOW
         * intent is handled.
         */
        fun start(context: Context, title: String, maskedPhoneNumber: String, showDebugDetails: Boolean) {
            val intent = Intent(context, UssdOverlayService::class.java)
                .setAction(ACTION_SHOW)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_MASKED_PHONE, maskedPhoneNumber)
                .putExtra(EXTRA_SHOW_DEBUG, showDebugDetails)
            context.startService(intent)
        }

        fun stop(context: Context) {
            // Stops the service without an action; onDestroy does the same cleanup as ACTION_HIDE.
            context.stopService(Intent(context, UssdOverlayService::class.java))
        }

        /**
         * A null outcome puts a null extra, which clears the stored outcome.
         */
        fun updateResult(context: Context, outcome: TransactionResultOutcome?) {
            val intent = Intent(context, UssdOverlayService::class.java)
                .setAction(ACTION_UPDATE_RESULT)
                .putExtra(EXTRA_RESULT_OUTCOME, outcome?.name)
            context.startService(intent)
        }
    }
}
