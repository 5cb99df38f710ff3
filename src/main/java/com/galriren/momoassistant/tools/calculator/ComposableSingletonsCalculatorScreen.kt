package com.galriren.momoassistant.tools.calculator

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galriren.momoassistant.core.theme.tgaGray

/** Lambda-1 of CalculatorScreen.kt. */
internal val `lambda-1`: @Composable RowScope.() -> Unit = {
    Text("Réutiliser", color = tgaGray)
}
