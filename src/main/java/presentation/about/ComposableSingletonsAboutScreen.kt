/*
 * Holds three composable content lambdas as fields of one object, so each is created once and
 * reused: a white back-arrow icon, and two row contents that each pair a lime outlined icon, an 8
 * dp gap and a label, one for device health and one for diagnostic export.
 */
package com.galriren.momoassistant.presentation.about

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.BugReport
import androidx.compose.material.icons.outlined.HealthAndSafety
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaWhite

@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletons$AboutScreenKt` {
    /**
     * Only this icon has a content description, read out as "Retour"; the row icons pass null
     * because their Text labels already name the action.
     */
    internal val lambda_1: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Retour",
            tint = tgaWhite,
        )
    }

    /**
     * The RowScope receiver means this can only run inside a Row-scoped slot.
     */
    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.HealthAndSafety, contentDescription = null, tint = tgaLime)
        Spacer(Modifier.size(8.dp))
        Text("Santé du terminal (Device Health)")
    }

    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.BugReport, contentDescription = null, tint = tgaLime)
        Spacer(Modifier.size(8.dp))
        Text("Envoyer un rapport de diagnostic (Export ZIP)")
    }
}
