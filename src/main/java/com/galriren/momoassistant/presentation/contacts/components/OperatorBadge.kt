/*
 * Draws a small rounded pill naming a contact's mobile operator. When the operator is null, the
 * pill shows the localized "unknown" string instead. Only MTN gets a yellow background; every
 * other operator and null use light gray, and all of them use dark text.
 */
package com.galriren.momoassistant.presentation.contacts.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaDark
import com.galriren.momoassistant.core.theme.TgaLightGray
import com.galriren.momoassistant.core.theme.TgaYellow
import com.galriren.momoassistant.domain.model.Operator
import com.galriren.momoassistant.presentation.i18n.localizedLabel

@Composable
fun OperatorBadge(
    operator: Operator?,
    modifier: Modifier = Modifier
) {
    val label = operator?.localizedLabel() ?: stringResource(R.string.contacts_unknown)
    // There is no else branch, so this when, used as an expression over the nullable enum, must
    // name every constant and null; adding an Operator constant requires a color pair here.
    val (bgColor, textColor) = when (operator) {
        Operator.MTN    -> TgaYellow to TgaDark
        Operator.MOOV   -> TgaLightGray to TgaDark
        Operator.TELECEL -> TgaLightGray to TgaDark
        Operator.CELTIS -> TgaLightGray to TgaDark
        Operator.ORANGE -> TgaLightGray to TgaDark
        null            -> TgaLightGray to TgaDark
    }
    // The background is drawn before the padding, so the colored shape covers the text plus 6 dp
    // on each side and 2 dp above and below.
    Text(
        text = label,
        modifier = modifier
            .background(bgColor, RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = textColor,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}
