/*
 * A (String) -> Unit callback that hands each entered value to RuntimeViewModel.onEmailChanged.
 */
package com.galriren.momoassistant.presentation.runtime

internal class EmailChangedReference(private val receiver: RuntimeViewModel) : (String) -> Unit {
    override fun invoke(p0: String) = receiver.onEmailChanged(p0)
}
