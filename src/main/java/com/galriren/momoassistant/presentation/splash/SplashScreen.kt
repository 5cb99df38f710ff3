package com.galriren.momoassistant.presentation.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.tgaBackground
import kotlinx.coroutines.delay

/** How long the logo stays on screen before the splash hands over. */
private const val SPLASH_DURATION_MS = 1_200L

/**
 * Entry screen: the splash logo on the app background, then [onSplashFinished] once, after
 * [SPLASH_DURATION_MS]. Where the app goes next is the caller's choice.
 */
@Composable
fun SplashScreen(onSplashFinished: () -> Unit) {
    val finish by rememberUpdatedState(onSplashFinished)
    LaunchedEffect(Unit) {
        delay(SPLASH_DURATION_MS)
        finish()
    }
    Box(
        modifier = Modifier.fillMaxSize().background(tgaBackground),
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(R.drawable.splash_logo),
            contentDescription = stringResource(R.string.app_name),
            modifier = Modifier.size(160.dp),
        )
    }
}
