package com.galriren.momoassistant.core.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** Corner shapes shared by the cards, chips and pills of the screens. */
object TgaShapes {
    val cardSmall = RoundedCornerShape(8.dp)
    val cardMedium = RoundedCornerShape(12.dp)
    val cardLarge = RoundedCornerShape(16.dp)
    val pill = RoundedCornerShape(percent = 50)
}
