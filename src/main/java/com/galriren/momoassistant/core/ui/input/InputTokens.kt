/*
 * Groups fixed dimensions, millisecond timings, alphas and elevations for input widgets in one
 * shared object.
 */
package com.galriren.momoassistant.core.ui.input

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object InputTokens {
    val minTouchTargetSize: Dp = 48.dp
    val keySize: Dp = 72.dp
    val CompactKeySize: Dp = 60.dp
    val keySpacing: Dp = 16.dp
    val CompactKeySpacing: Dp = 8.dp

    /**
     * Half the 72dp key size, so a 72dp key with this radius draws as a circle.
     */
    val CornerRadiusCircle: Dp = 36.dp
    val cornerRadiusCard: Dp = 16.dp

    const val PressedAnimationDurationMs: Int = 80
    const val ReleaseAnimationDurationMs: Int = 120

    const val DisabledAlpha: Float = 0.38f
    const val RippleAlpha: Float = 0.24f
    val PressedElevation: Dp = 2.dp
    val DefaultElevation: Dp = 0.dp

    const val CopySuccessIconResetDelayMs: Long = 2000L
}
