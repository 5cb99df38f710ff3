/*
 * Describes one dashboard shortcut: its label, icon, colour and the transaction type it maps to.
 */
package com.galriren.momoassistant.presentation.dashboard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.galriren.momoassistant.domain.model.TransactionType

internal data class QuickAction(
    val label: String,
    val icon: ImageVector,
    val color: Color,
    val transactionType: TransactionType,
)
