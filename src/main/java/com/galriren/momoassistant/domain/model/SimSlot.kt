/*
 * Names the two SIM slots, each with a display label.
 */
package com.galriren.momoassistant.domain.model

enum class SimSlot(val label: String) {
    SIM_1("SIM 1"),
    SIM_2("SIM 2")
}
