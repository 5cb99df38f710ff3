/*
 * Provides three fixed composable icon lambdas for the diagnostics screen. The back arrow and
 * refresh icons are tinted tgaWhite, and the delete icon is tinted tgaRed. The back icon has a
 * null contentDescription, so accessibility services announce nothing for it, while the other two
 * carry labels.
 */
package com.galriren.momoassistant.presentation.diagnostics

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.galriren.momoassistant.core.theme.tgaRed
import com.galriren.momoassistant.core.theme.tgaWhite

/**
 * Each lambda is a val in an object, so it is created once and the same instance is reused. Being
 * internal, they are visible only inside this module.
 */
object ComposableSingletonsDiagnosticTracesScreenKt {

    // Back navigation icon
    internal val `lambda-1`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            tint = tgaWhite
        )
    }

    // Refresh action icon
    internal val `lambda-2`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Actualiser",
            tint = tgaWhite
        )
    }

    // Prune action icon
    internal val `lambda-3`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Purger anciens",
            tint = tgaRed
        )
    }
}
