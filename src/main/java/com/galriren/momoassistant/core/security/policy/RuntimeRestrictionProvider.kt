/*
 * Named source of a runtime decision, queried through a suspending call.
 */
package com.galriren.momoassistant.core.security.policy

interface RuntimeRestrictionProvider {
    val name: String
    suspend fun getDecision(): RuntimeExecutionDecision
}
