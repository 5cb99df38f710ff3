package com.galriren.momoassistant.runtime.v2.session

/**
 * Lightweight plumbing seam — stores a list of [ExecutionStep] instances.
 * No ordering logic here.
 */
class ExecutionPlan(
    val steps: List<ExecutionStep>
)
