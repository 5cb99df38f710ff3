/*
 * Whether to run, how long to wait first, and why if refused.
 */
package com.galriren.momoassistant.core.security.policy

import kotlin.time.Duration

data class RuntimeExecutionDecision(
    val execute: Boolean,
    val delay: Duration,
    val blockReason: RuntimeBlockReason? = null
)
