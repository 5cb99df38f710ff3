/*
 * Builds the disposal block for a DisposableEffect. When the effect leaves composition or its keys
 * change, it detaches the given observer from the owner's lifecycle.
 */
package com.galriren.momoassistant.presentation.dashboard

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

@Suppress("NOTHING_TO_INLINE")
internal inline fun AccessibilityStatusSectionOnDispose(
    lifecycleOwner: LifecycleOwner,
    observer: LifecycleEventObserver,
): DisposableEffectScope.() -> DisposableEffectResult = {
    onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
}
