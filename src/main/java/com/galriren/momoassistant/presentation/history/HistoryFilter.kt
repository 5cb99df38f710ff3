/*
 * The three type filters for the history list; ALL is the default in HistoryUiState.
 */
package com.galriren.momoassistant.presentation.history

enum class HistoryFilter { ALL, CASH_IN, CASH_OUT }
