package com.galriren.momoassistant.tools.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.tgaWhite

/** Lambda-1 of AgentToolsScreen.kt. */
internal val `lambda-1`: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.agent_tools_back),
        tint = tgaWhite
    )
}
