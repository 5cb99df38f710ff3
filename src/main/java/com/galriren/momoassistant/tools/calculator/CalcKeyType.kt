/*
 * Lists the six categories a calculator key can belong to.
 */
package com.galriren.momoassistant.tools.calculator

enum class CalcKeyType {
    DIGIT,
    MEMORY,
    PERCENT,
    CLEAR,
    OPERATOR,
    EQUALS
}
