/*
 * Maps a country and operator label to a provider code, or null for any pair not matched below.
 */
@file:JvmName("NetworkProfilesViewModelKt")

package com.galriren.momoassistant.presentation.settings

import com.galriren.momoassistant.domain.model.Country

fun deriveProviderCode(country: Country, operatorLabel: String): String? {
    return when {
        // Case is ignored, so "mtn" in Ghana yields MTN_GH.
        country == Country.GHANA && operatorLabel.equals("MTN", ignoreCase = true) -> "MTN_GH"
        country == Country.BENIN && operatorLabel.equals("MTN", ignoreCase = true) -> "MTNBENIN_BJ"
        else -> null
    }
}
