/*
 * Row-scoped content that renders the contacts_show_all text in TgaDark, typed to fit a button's
 * RowScope content slot.
 */
package com.galriren.momoassistant.presentation.contacts

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.galriren.momoassistant.R

internal object ContactsShowAllLabel {
    val content: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(R.string.contacts_show_all),
            color = com.galriren.momoassistant.core.theme.TgaDark
        )
    }
}
