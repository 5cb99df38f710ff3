package com.galriren.momoassistant.presentation.debug

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaWhite

/**
 * Shared composable lambdas of the USSD debug screen.
 */
internal object `ComposableSingletons$UssdDebugScreenKt` {
  // Back-arrow icon used as the top bar navigation icon.
  internal var `lambda-1`: @Composable () -> Unit = {
    Icon(
      Icons.AutoMirrored.Filled.ArrowBack,
      stringResource(R.string.common_back),
      tint = TgaWhite
    )
  }
}
