/*
 * A (String) -> Unit callback that hands each new API URL to RuntimeViewModel.onApiUrlChanged.
 */
package com.galriren.momoassistant.presentation.runtime

internal class ApiUrlChangedReference(private val receiver: RuntimeViewModel) : (String) -> Unit {
    override fun invoke(p0: String) = receiver.onApiUrlChanged(p0)
}
