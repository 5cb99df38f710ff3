/*
 * Renders a compact bold tag naming a contact's country on a light gray rounded background, with a
 * localized "unknown" label when there is no country.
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
import com.galriren.momoassistant.domain.model.Country
import com.galriren.momoassistant.presentation.i18n.localizedLabel

/**
 * The caller's modifier comes before the background and padding, so any size or offset it sets
 * applies to the whole tag, gray fill included.
 */
@Composable
fun CountryBadge(
    country: Country?,
    modifier: Modifier = Modifier,
) {
    // The fallback string is used when country is null or its label is null. Because background
    // comes before padding, the 6dp/2dp padding stays inside the gray area.
    Text(
        text = country?.localizedLabel() ?: stringResource(R.string.contacts_unknown),
        modifier = modifier
            .background(TgaLightGray, RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = TgaDark,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
    )
}
