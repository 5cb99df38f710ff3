package com.galriren.momoassistant.presentation.settings

/**
 * lastMessage holds the outcome of the last sync, null before the first one.
 */
data class SupportAdvancedUiState(
    val isSyncing: Boolean = false,
    val lastMessage: String? = null,
)
