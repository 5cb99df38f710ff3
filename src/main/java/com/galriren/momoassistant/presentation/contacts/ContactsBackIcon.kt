/*
 * Wraps a back-arrow Icon, tinted TgaWhite and labelled with the shared common_back string, as one
 * composable lambda kept in an object.
 */
package com.galriren.momoassistant.presentation.contacts

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.TgaWhite

internal object ContactsBackIcon {
    val content = composableLambdaInstance(
        -2034607308, false, @Composable {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.common_back),
                tint = TgaWhite
            )
        }
    )
}
