/*
 * Keeps a separate email draft for login mode and for create-account mode, so text typed in one
 * mode survives switching to the other; callers pass the current mode to read or replace only that
 * draft.
 */
package com.galriren.momoassistant.presentation.devicelogin

data class AuthenticationEmailFields(
    val loginEmail: String,
    val createAccountEmail: String
) {
    fun forMode(isLoginMode: Boolean): String {
        return if (isLoginMode) loginEmail else createAccountEmail
    }

    /**
     * Returns a new instance rather than mutating; the other mode's draft is carried over
     * unchanged, e.g. updating in login mode leaves createAccountEmail as it was.
     */
    fun updated(isLoginMode: Boolean, newValue: String): AuthenticationEmailFields {
        return if (isLoginMode) copy(loginEmail = newValue) else copy(createAccountEmail = newValue)
    }

    companion object {
        fun initial(initialLoginEmail: String): AuthenticationEmailFields {
            return AuthenticationEmailFields(
                loginEmail = initialLoginEmail,
                createAccountEmail = ""
            )
        }
    }
}
