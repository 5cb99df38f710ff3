/*
 * Pairs a computed amount with the code of its currency.
 */
package com.galriren.momoassistant.tools.models

data class ToolOutput(val amount: Double, val currencyCode: String)
