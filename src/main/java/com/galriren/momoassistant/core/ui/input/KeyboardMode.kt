/*
 * Selects between the two keyboard layouts, STANDARD and SHUFFLED.
 */
package com.galriren.momoassistant.core.ui.input

enum class KeyboardMode {
    STANDARD,
    SHUFFLED
}
