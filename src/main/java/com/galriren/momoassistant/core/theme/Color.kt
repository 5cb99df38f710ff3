package com.galriren.momoassistant.core.theme

import androidx.compose.ui.graphics.Color

/**
 * TGA palette: dark green-black surfaces with a lime accent. Light text (TgaWhite, TgaGray) sits on
 * the dark surfaces; TgaDark sits on lime, yellow and light-gray containers.
 */
val TgaBackground = Color(0xFF0B0F0B)
val TgaSurface = Color(0xFF151B14)
val TgaSurfaceElevated = Color(0xFF1F271D)
val TgaDark = Color(0xFF0F140E)
val TgaWhite = Color(0xFFF4F7F2)
val TgaGray = Color(0xFF9BA597)
val TgaLightGray = Color(0xFFCDD4C9)
val TgaLime = Color(0xFFB8F13A)
val TgaRed = Color(0xFFC62828)
val TgaRedLight = Color(0xFFEF5350)
val TgaYellow = Color(0xFFFFCC00)
