package com.galriren.momoassistant.presentation.contacts

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.galriren.momoassistant.R

internal object ContactsScreenLambda3 {
    /**
     * Takes a RowScope so it fits a Row-scoped content slot; the scope itself is ignored and the
     * colour stays fixed.
     */
    val lambda_3 = composableLambdaInstance(
        -1666076622, false, @Composable { _: RowScope ->
            androidx.compose.material3.Text(
                text = androidx.compose.ui.res.stringResource(R.string.contacts_show_all),
                color = com.galriren.momoassistant.core.theme.TgaDark
            )
        }
    )
}
