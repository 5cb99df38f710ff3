/*
 * Resets a password from an email, a code and a new password, which are passed to the client by
 * position, so their order matters.
 */
package com.galriren.momoassistant.presentation.devicelogin

fun DeviceLoginViewModel.resetPasswordAfterConfirm(
    email: String,
    code: String,
    newPassword: CharArray,
) = platformApiClient.resetPassword(email, code, newPassword)
