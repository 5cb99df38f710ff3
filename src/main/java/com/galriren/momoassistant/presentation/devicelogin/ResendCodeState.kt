/*
 * Builds a ResendCodeState from the send time, resend flag, email and error; a null sentAt is kept
 * as null.
 */
package com.galriren.momoassistant.presentation.devicelogin

import com.galriren.momoassistant.presentation.devicelogin.DeviceLoginViewModel.ResendCodeState

internal fun DeviceLoginViewModel.resendCodeState(
    sentAt: Long?,
    resending: Boolean,
    email: String,
    error: String,
): ResendCodeState = ResendCodeState(
    sentAt = sentAt,
    resending = resending,
    email = email,
    error = error,
)
