/*
 * Builds UssdFlowsViewModel with its two repositories when a ViewModelProvider asks for it, and
 * rejects requests for any other class.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository
import com.galriren.momoassistant.domain.repository.UssdFlowConfigRepository

class UssdFlowsViewModelFactory(
    private val networkProfileRepository: NetworkProfileRepository,
    private val ussdFlowConfigRepository: UssdFlowConfigRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true for UssdFlowsViewModel or any of its supertypes, so the
        // unchecked cast to T holds; any other requested class ends in the exception below.
        if (modelClass.isAssignableFrom(UssdFlowsViewModel::class.java)) {
            return UssdFlowsViewModel(networkProfileRepository, ussdFlowConfigRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
