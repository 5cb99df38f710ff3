/*
 * Holds three composable label lambdas for the copy, share and use actions. Each draws its
 * localized text in tgaLime and runs inside a RowScope, so it can serve as row content in a
 * tool-result actions row. Because they are stored as fields, these lambda instances are shared
 * across uses.
 */
package com.galriren.momoassistant.tools.shared

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.tgaLime

internal object ComposableSingletonsToolResultActionsRowKt {
    @JvmField var lambda_1: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tool_action_copy), color = tgaLime) }
    @JvmField var lambda_2: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tool_action_share), color = tgaLime) }
    @JvmField var lambda_3: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.tool_action_use), color = tgaLime) }
}
