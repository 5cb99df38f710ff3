/*
 * Labels a row-scoped control from the page index: "Précédent" when the page is above zero,
 * otherwise "Retour".
 */
package com.galriren.momoassistant.presentation.devicelogin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ProductTourBackLabel(private val currentPage: MutableState<Int>) {

    @Composable
    operator fun RowScope.invoke() {
        Text(if (currentPage.value > 0) "Précédent" else "Retour")
    }
}
