/*
 * Creates an InputController that survives recomposition and is rebuilt only when initialValue,
 * maxLength or isNumericOnly changes.
 */
@file:JvmName("InputControllerKt")

package com.galriren.momoassistant.core.ui.input

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * validator is not a remember key, so a different validator passed later takes no effect until one
 * of the keys changes.
 */
@Composable
fun rememberInputController(
    initialValue: String = "",
    maxLength: Int = 20,
    isNumericOnly: Boolean = true,
    validator: (String) -> Boolean = { true }
): InputController = remember(initialValue, maxLength, isNumericOnly) {
    InputController(
        initialValue = initialValue,
        maxLength = maxLength,
        isNumericOnly = isNumericOnly,
        validator = validator
    )
}
