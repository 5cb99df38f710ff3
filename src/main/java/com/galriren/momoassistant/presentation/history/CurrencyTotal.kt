/*
 * Income and expense sums for one currency code, held as Doubles.
 */
package com.galriren.momoassistant.presentation.history

data class CurrencyTotal(val currencyCode: String, val totalIncome: Double, val totalExpense: Double)
