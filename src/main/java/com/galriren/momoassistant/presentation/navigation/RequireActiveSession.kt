/*
 * Picks what to compose from a nullable session flag: a blank full-screen box, an authentication
 * request, or the given content.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier

@Composable
fun RequireActiveSession(
    sessionValid: Boolean?,
    onAuthenticationRequired: () -> Unit,
    content: @Composable () -> Unit,
) {
    when (sessionValid) {
        // Session state not known yet: show an empty placeholder.
        null -> Box(modifier = Modifier.fillMaxSize())
        // Keyed on Unit, this fires once each time the branch enters composition, not on every
        // recomposition.
        false -> LaunchedEffect(Unit) { onAuthenticationRequired() }
        true -> content()
    }
}
