/*
 * Holds one reusable composable that draws the outlined Add icon, labelled by the contacts_add
 * string for accessibility.
 */
package com.galriren.momoassistant.presentation.contacts

import androidx.compose.material.icons.outlined.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.galriren.momoassistant.R

internal object ContactsAddIcon {
    /**
     * Kept in an object so one lambda instance serves every use; the integer is its fixed key.
     */
    val content = composableLambdaInstance(
        1012856601, false, @Composable {
            androidx.compose.material3.Icon(
                imageVector = androidx.compose.material.icons.Icons.Outlined.Add,
                contentDescription = androidx.compose.ui.res.stringResource(R.string.contacts_add)
            )
        }
    )
}
