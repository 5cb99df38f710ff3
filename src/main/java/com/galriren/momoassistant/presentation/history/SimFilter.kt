/*
 * SIM choices for filtering the history. ALL disables the check.
 */
package com.galriren.momoassistant.presentation.history

enum class SimFilter {
    ALL, SIM_1, SIM_2, UNKNOWN
}
