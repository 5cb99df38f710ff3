/*
 * Holds a row composable that only delegates to SwipeDeleteBackground, for use behind a swipeable
 * contact row.
 */
package com.galriren.momoassistant.presentation.contacts

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ContactsSwipeDeleteBackground {
    val content = composableLambdaInstance(
        -2130549606, false, @Composable { _: RowScope ->
            SwipeDeleteBackground()
        }
    )
}
