/*
 * Builds a password-reset screen state from five values and passes each one through unchanged.
 */
package com.galriren.momoassistant.presentation.devicelogin

/**
 * Named arguments keep the three String fields from being swapped.
 */
fun buildPasswordResetState(
        step: String,
        email: String,
        isBusy: Boolean,
        error: String,
        success: Boolean,
    ): DeviceLoginViewModel.PasswordResetState = DeviceLoginViewModel.PasswordResetState(
            step = step,
            email = email,
            isBusy = isBusy,
            error = error,
            success = success,
        )
