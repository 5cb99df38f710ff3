package com.galriren.momoassistant.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.galriren.momoassistant.presentation.splash.SplashScreen

/**
 * Splash route: shows [SplashScreen], then leaves for the dashboard when the session gate is open
 * and for device login otherwise. While the gate is still unknown (null) the splash stays.
 */
@Composable
internal fun SplashEntryScreen(
    sessionValid: Boolean?,
    onNavigateToDeviceLogin: () -> Unit,
    onNavigateToDashboard: () -> Unit,
) {
    var finished by remember { mutableStateOf(false) }
    SplashScreen(onSplashFinished = { finished = true })
    LaunchedEffect(finished, sessionValid) {
        if (!finished || sessionValid == null) return@LaunchedEffect
        if (sessionValid) onNavigateToDashboard() else onNavigateToDeviceLogin()
    }
}
