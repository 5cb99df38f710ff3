/*
 * A (String) -> Unit callback that hands each entered value to RuntimeViewModel.onPasswordChanged.
 */
package com.galriren.momoassistant.presentation.runtime

internal class PasswordChangedReference(private val receiver: RuntimeViewModel) : (String) -> Unit {
    override fun invoke(p0: String) = receiver.onPasswordChanged(p0)
}
