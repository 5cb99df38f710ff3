package com.galriren.momoassistant.service.overlay

import android.content.Context
import android.graphics.PixelFormat
import android.view.WindowManager
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.galriren.momoassistant.core.theme.TgaMomoContentTheme
import com.galriren.momoassistant.domain.usecase.RecipientConfirmationPrompter
import com.galriren.momoassistant.presentation.transaction.RecipientConfirmationScreen
import com.galriren.momoassistant.service.accessibility.AccessibilityOverlayHost
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Asks the agent to confirm the recipient by showing [RecipientConfirmationScreen] over the
 * dialer, as an accessibility overlay through the host the accessibility service publishes.
 *
 * The answer is the button the agent taps. The caller bounds the wait (see
 * `awaitRecipientConfirmation`): when it gives up, this coroutine is cancelled and the overlay is
 * removed. Without an overlay host the agent cannot be asked, and the answer is a refusal.
 */
class OverlayRecipientConfirmationPrompter(
    private val context: Context,
    private val overlayHostProvider: () -> AccessibilityOverlayHost?,
) : RecipientConfirmationPrompter {

    override suspend fun confirm(rawText: String, parsedName: String?, expectedName: String?): Boolean =
        withContext(Dispatchers.Main) {
            val host = overlayHostProvider() ?: return@withContext false
            val answer = CompletableDeferred<Boolean>()
            val owner = OverlayOwner()
            val view = ComposeView(context).apply {
                setViewTreeLifecycleOwner(owner)
                setViewTreeSavedStateRegistryOwner(owner)
                setContent {
                    TgaMomoContentTheme {
                        RecipientConfirmationScreen(
                            rawText = rawText,
                            parsedName = parsedName,
                            expectedName = expectedName,
                            onConfirm = { answer.complete(true) },
                            onCancel = { answer.complete(false) },
                        )
                    }
                }
            }
            host.addOverlayView(view, layoutParams())
            owner.resume()
            try {
                answer.await()
            } finally {
                withContext(NonCancellable) {
                    owner.destroy()
                    host.removeOverlayView(view)
                }
            }
        }

    private fun layoutParams(): WindowManager.LayoutParams =
        WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            PixelFormat.OPAQUE,
        )

    /** View-tree owners for a ComposeView that lives outside any activity. */
    private class OverlayOwner : LifecycleOwner, SavedStateRegistryOwner {
        private val registry = LifecycleRegistry(this)
        private val savedStateController = SavedStateRegistryController.create(this)

        override val lifecycle: Lifecycle get() = registry
        override val savedStateRegistry: SavedStateRegistry
            get() = savedStateController.savedStateRegistry

        init {
            savedStateController.performAttach()
            savedStateController.performRestore(null)
        }

        fun resume() {
            registry.currentState = Lifecycle.State.RESUMED
        }

        fun destroy() {
            registry.currentState = Lifecycle.State.DESTROYED
        }
    }
}
