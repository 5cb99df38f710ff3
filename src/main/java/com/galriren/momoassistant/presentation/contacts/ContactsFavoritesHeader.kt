/*
 * Lazy-list item content for the favorites section heading; unlike the all-contacts header, it
 * adds no spacer above its SectionLabel.
 */
package com.galriren.momoassistant.presentation.contacts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.galriren.momoassistant.R
import com.galriren.momoassistant.presentation.components.SectionLabel

internal object ContactsFavoritesHeader {
    val content: @Composable LazyItemScope.() -> Unit = {
        SectionLabel(stringResource(R.string.contacts_favorites_section))
    }
}
