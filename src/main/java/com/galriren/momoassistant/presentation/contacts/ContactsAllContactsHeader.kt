/*
 * Supplies the lazy-list item content that heads the full contacts section: a 4 dp gap, then a
 * SectionLabel showing contacts_all_section.
 */
package com.galriren.momoassistant.presentation.contacts

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.presentation.components.SectionLabel

internal object ContactsAllContactsHeader {
    /**
     * Typed as a LazyItemScope extension so it can be passed straight as an item's content, and
     * stored once as a value instead of being rebuilt.
     */
    val content: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(4.dp))
        SectionLabel(stringResource(R.string.contacts_all_section))
    }
}
