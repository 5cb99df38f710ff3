/*
 * Draws a white back-arrow icon; being private, it can only be used within this file.
 */
package com.galriren.momoassistant.presentation.audit

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.galriren.momoassistant.core.theme.tgaWhite

@Composable
private fun AgentAuditBackIcon() {
    // AutoMirrored flips the arrow in right-to-left layouts, and a null contentDescription leaves
    // it unlabeled for accessibility services.
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = null,
        tint = tgaWhite
    )
}
