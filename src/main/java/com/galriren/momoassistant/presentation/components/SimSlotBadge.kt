package com.galriren.momoassistant.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galriren.momoassistant.core.theme.tgaDark
import com.galriren.momoassistant.core.theme.tgaLightGray
import com.galriren.momoassistant.core.theme.tgaSurface

/**
 * Small round badge with the 1-based SIM slot a transaction went out on. An unknown slot (null)
 * draws nothing.
 */
@Composable
fun SimSlotBadge(slot: Int?, modifier: Modifier = Modifier) {
    if (slot == null) return
    Box(
        modifier = modifier
            .size(18.dp)
            .background(tgaLightGray, CircleShape)
            .border(1.5.dp, tgaSurface, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = "$slot", color = tgaDark, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}
