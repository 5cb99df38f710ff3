package com.galriren.momoassistant.core.theme

import androidx.compose.ui.graphics.Color

// Lower-case spellings read by other screens; same values as the TgaX colours of Color.kt (kept in
// their own file, whose facade class keeps the getters apart from Color.kt's on the JVM).
val tgaBackground = TgaBackground
val tgaSurface = TgaSurface
val tgaSurfaceElevated = TgaSurfaceElevated
val tgaDark = TgaDark
val tgaWhite = TgaWhite
val tgaGray = TgaGray
val tgaLightGray = TgaLightGray
val tgaLime = TgaLime
val tgaRed = TgaRed
val tgaRedLight = TgaRedLight
val tgaYellow = TgaYellow

val tgaBorder = Color(0xFF2F3A2C)
val tgaGreen = Color(0xFF7CCB62)
val tgaGreenDark = Color(0xFF1E3A14)
val tgaSuccess = Color(0xFF66BB6A)
