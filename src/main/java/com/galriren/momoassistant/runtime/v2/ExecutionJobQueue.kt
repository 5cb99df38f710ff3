/*
 * Holds jobs in insertion order inside a StateFlow so that observers see every change; each
 * mutation replaces the whole list. enqueue ignores a job whose id is already present.
 * peekNextPending returns the earliest PENDING job without changing its state.
 */
package com.galriren.momoassistant.runtime.v2

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ExecutionJobQueue {
    private val _jobs = MutableStateFlow<List<ExecutionJob>>(emptyList())
    val jobs: StateFlow<List<ExecutionJob>> = _jobs.asStateFlow()

    fun enqueue(job: ExecutionJob) {
        if (_jobs.value.any { it.id == job.id }) return
        _jobs.value = _jobs.value + job
    }

    fun remove(jobId: String) {
        _jobs.value = _jobs.value.filterNot { it.id == jobId }
    }

    fun updateState(jobId: String, state: ExecutionJobState) {
        _jobs.value = _jobs.value.map { job ->
            if (job.id == jobId) job.copy(state = state) else job
        }
    }

    fun peekNextPending(): ExecutionJob? {
        return _jobs.value.firstOrNull { it.state == ExecutionJobState.PENDING }
    }

    fun clear() {
        _jobs.value = emptyList()
    }
}
