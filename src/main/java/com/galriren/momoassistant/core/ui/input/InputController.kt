/*
 * Holds an editable text value as Compose state, together with a validity flag recomputed by the
 * validator after each change. append, delete, clear and updateValue are the only writers, and
 * each one sets isValid from the new value.
 */
package com.galriren.momoassistant.core.ui.input

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class InputController(
    val initialValue: String = "",
    val maxLength: Int = 20,
    val isNumericOnly: Boolean = true,
    val validator: (String) -> Boolean = { true }
)
{
    var value by mutableStateOf(initialValue)
        private set

    // Seeded from the initial value, so a prefilled field starts with the correct validity.
    var isValid by mutableStateOf(validator(initialValue))
        private set

    fun append(char: Char)
    {
        if (value.length >= maxLength) return

        // Numeric mode still accepts '.' and '+', so "+12.5" can be typed; the length limit is
        // checked before this filter.
        if (isNumericOnly && !char.isDigit() && char != '.' && char != '+')
        {
            return
        }

        val newValue = value + char
        value = newValue
        isValid = validator(newValue)
    }

    fun delete()
    {
        if (value.isNotEmpty())
        {
            val newValue = value.dropLast(1)
            value = newValue
            isValid = validator(newValue)
        }
    }

    fun clear()
    {
        value = ""
        isValid = validator("")
    }

    fun updateValue(newValue: String)
    {
        // Input longer than maxLength is ignored entirely rather than truncated, and no numeric
        // filtering is applied here.
        if (newValue.length <= maxLength)
        {
            value = newValue
            isValid = validator(newValue)
        }
    }
}
