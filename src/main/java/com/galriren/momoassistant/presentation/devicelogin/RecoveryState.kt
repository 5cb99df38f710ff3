/*
 * Packs the five recovery fields into a RecoveryState, passing each by name so the order here need
 * not match the constructor's.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.presentation.devicelogin.DeviceLoginViewModel.RecoveryState

internal fun DeviceLoginViewModel.recoveryState(
    email: String,
    error: String,
    submitting: Boolean,
    sentAt: Long?,
    resending: Boolean,
): RecoveryState = RecoveryState(
    email = email,
    error = error,
    submitting = submitting,
    sentAt = sentAt,
    resending = resending,
)
