package com.galriren.momoassistant.tools.shared

import androidx.compose.runtime.MutableState

// Click handler of one chip: makes its entry the selected one.
internal class SelectCurrencyAction(
    private val selectType: String,
    private val selectedCurrencyDelegate: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedCurrencyDelegate.value = selectType
    }
}
