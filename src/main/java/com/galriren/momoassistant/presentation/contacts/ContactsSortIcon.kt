/*
 * Provides the sort button's icon: the auto-mirrored outlined Sort glyph, tinted TgaWhite and
 * described by contacts_sort_button for screen readers.
 */
package com.galriren.momoassistant.presentation.contacts

import androidx.compose.material.icons.automirrored.outlined.Sort
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.galriren.momoassistant.R

internal object ContactsSortIcon {
    /**
     * Given its own fixed key like the other icon objects, so one lambda instance serves every
     * use.
     */
    val content = composableLambdaInstance(
        -1690515029, false, @Composable {
            androidx.compose.material3.Icon(
                imageVector = androidx.compose.material.icons.Icons.AutoMirrored.Outlined.Sort,
                contentDescription = androidx.compose.ui.res.stringResource(R.string.contacts_sort_button),
                tint = com.galriren.momoassistant.core.theme.TgaWhite
            )
        }
    )
}
