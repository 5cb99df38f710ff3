/*
 * Runs one manual sync at a time. A click runs the coordinator's next pending job on the IO
 * dispatcher, and the progress and the result message are published through a single state flow.
 * The isSyncing flag tells the UI that a run is under way.
 */
package com.galriren.momoassistant.presentation.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galriren.momoassistant.runtime.v2.JobExecutionCoordinator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel of the advanced support page. Lets the user run the next
 * pending job of the [JobExecutionCoordinator] and shows the outcome.
 */
class SupportAdvancedViewModel(
    private val jobExecutionCoordinator: JobExecutionCoordinator
) : ViewModel() {

    private val _uiState = MutableStateFlow(SupportAdvancedUiState())
    val uiState: StateFlow<SupportAdvancedUiState> = _uiState.asStateFlow()

    fun onSyncClick() {
        // Ignores clicks while a run is in progress.
        if (_uiState.value.isSyncing) return
        viewModelScope.launch {
            // Clears the previous message so the UI does not show an old result during the new
            // run.
            _uiState.value = _uiState.value.copy(isSyncing = true, lastMessage = null)
            val message = try {
                withContext(Dispatchers.IO) {
                    jobExecutionCoordinator.executeNextPendingJob()
                }
                "Synchronisation terminée."
            } catch (error: Exception) {
                "Échec de la synchronisation : ${error.message ?: error::class.simpleName}"
            }
            _uiState.value = _uiState.value.copy(isSyncing = false, lastMessage = message)
        }
    }
}
