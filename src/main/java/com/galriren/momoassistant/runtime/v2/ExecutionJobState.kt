/*
 * Job states; the queue's peek returns only jobs still PENDING.
 */
package com.galriren.momoassistant.runtime.v2

enum class ExecutionJobState {
    PENDING,
    RUNNING,
    COMPLETED
}
