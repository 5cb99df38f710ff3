/*
 * Holds fixed composable lambdas for a device trust detail screen as singleton values, so each is
 * created once and the same instance can be reused. Seven take a LazyItemScope receiver, so they
 * run only as lazy list item content: vertical spacers and two French section labels. The last two
 * take no receiver and draw tinted icons. None reads state or parameters.
 */
package com.galriren.momoassistant.presentation.security.trust

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaWhite
import com.galriren.momoassistant.presentation.components.SectionLabel

internal object `ComposableSingletons$DeviceTrustDetailScreenKt` {
    /**
     * lambda-1 and lambda-4 draw the same 20 dp gap but are separate values.
     */
    internal val `lambda-1`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(20.dp))
    }

    internal val `lambda-2`: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("Menaces actives")
    }

    internal val `lambda-3`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    internal val `lambda-4`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(20.dp))
    }

    internal val `lambda-5`: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("D\u00e9tecteurs")
    }

    internal val `lambda-6`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    internal val `lambda-7`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
    }

    /**
     * With no receiver, lambda-8 and lambda-9 fit any composable slot, and contentDescription
     * gives screen readers a label for each icon.
     */
    internal val `lambda-8`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Retour",
            tint = tgaWhite
        )
    }

    internal val `lambda-9`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Sync,
            contentDescription = "Rafra\u00eechir",
            tint = tgaLime
        )
    }
}
