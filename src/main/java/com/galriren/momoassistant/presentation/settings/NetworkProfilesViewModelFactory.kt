/*
 * Builds NetworkProfilesViewModel instances for a ViewModelProvider, giving each one the
 * repository and prefs this factory was constructed with; a request for any other class throws.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.galriren.momoassistant.data.local.prefs.NetworkProfilePrefs
import com.galriren.momoassistant.domain.repository.NetworkProfileRepository

/**
 * Factory for [NetworkProfilesViewModel].
 *
 * Injects [NetworkProfileRepository] and [NetworkProfilePrefs].
 */
class NetworkProfilesViewModelFactory(
    private val repository: NetworkProfileRepository,
    private val networkProfilePrefs: NetworkProfilePrefs,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of NetworkProfilesViewModel, so
        // the unchecked cast to T on the next line holds.
        if (modelClass.isAssignableFrom(NetworkProfilesViewModel::class.java)) {
            return NetworkProfilesViewModel(repository, networkProfilePrefs) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
