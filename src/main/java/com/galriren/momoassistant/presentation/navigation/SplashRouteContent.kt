/*
 * Implements the splash route body as a four-argument function; the animation scope and back-stack
 * entry are ignored, and only the controller, composer and flags are used.
 */
package com.galriren.momoassistant.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galriren.momoassistant.presentation.splash.SplashScreen

/**
 * Content of the Splash route: shows the splash screen and, when it finishes,
 * navigates to the device login, removing the splash from the back stack.
 */
internal class SplashRouteContent internal constructor(private val navController: NavHostController) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(p1: AnimatedContentScope, p2: NavBackStackEntry, p3: Composer, p4: Int) {
        // The trace start here is paired with the end after SplashScreen, both only while tracing.
        if (isTraceInProgress()) {
            traceEventStart(-1672655703, p4, -1, "com.galriren.momoassistant.presentation.navigation.TgaNavGraph.<anonymous>.<anonymous>.<anonymous> (NavGraph.kt:294)")
        }
        p3.startReplaceGroup(-247707198)
        val controllerChanged = p3.changedInstance(navController)
        val controller = navController
        var remembered = p3.rememberedValue()
        // The navigate lambda is rebuilt only when a different controller instance arrives or
        // nothing is remembered yet, so SplashScreen gets the same callback across recompositions.
        if (controllerChanged || remembered == Composer.Empty) {
            // Popping up to Splash inclusively removes the splash entry, so going back from device
            // login does not return to it.
            remembered = { controller.navigate(Screen.DeviceLogin.createRoute(false)) { popUpTo(Screen.Splash.route) { inclusive = true } } }
            p3.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val navigateToLogin = remembered as () -> Unit
        p3.endReplaceGroup()
        SplashScreen(navigateToLogin, p3, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
