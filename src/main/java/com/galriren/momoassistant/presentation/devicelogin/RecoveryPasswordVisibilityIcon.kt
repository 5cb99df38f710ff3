/*
 * Chooses the eye icon from shared visibility state: VisibilityOff when the flag is true,
 * Visibility when false. Because the value is read here, changing the flag recomposes the icon.
 */
package com.galriren.momoassistant.presentation.devicelogin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RecoveryPasswordVisibilityIcon(private val passwordVisible: MutableState<Boolean>) {

    @Composable
    operator fun invoke() {
        Icon(
            if (passwordVisible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
            contentDescription = null,
        )
    }
}
