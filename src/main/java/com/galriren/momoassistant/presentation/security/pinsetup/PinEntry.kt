package com.galriren.momoassistant.presentation.security.pinsetup

import androidx.compose.runtime.Immutable

/**
 * Thuần dữ liệu về hai ô PIN.
 */
@Immutable
data class PinEntry(val pin: String = "", val confirmPin: String = "")
